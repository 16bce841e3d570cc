/*
 * Parses a book's manifest stream into the BookStore, classifies its items and saves them,
 * reporting each stage to the handler. Message 301 carries the parse result and 302 the save
 * result, both with arg1 1 and the status in arg2. Only a zero save status starts an
 * ArchiveLoadTask on a new thread, so layout loading always follows a saved manifest.
 */
package jp.elsadex.ebook.mangaviewer.engine.core;

import android.os.Handler;
import android.os.Message;

import java.io.InputStream;

/**
 * Parses the manifest stream of a book into the {BookStore}, saves it and
 * then starts loading the layout.
 *
 * @hide
 */
final class StreamLoadTask implements Runnable {

    private BookStore bookSession;

    private Handler handler;

    private InputStream stream;

    protected StreamLoadTask(BookStore session, InputStream in, Handler handler) {
        this.bookSession = session;
        this.stream = in;
        this.handler = handler;
    }

    /**
     * Parses the manifest stream and saves the resulting data.
     */
    @Override
    public final void run() {
        int status = 0;
        ManifestParser manifestParser = new ManifestParser();
        // Zero means success; any other value skips the BookStore updates, but 301 is still sent
        // with that status.
        status = manifestParser.parse(this.stream);
        if (status == 0) {
            this.bookSession.bookId = manifestParser.getBookId();
            this.bookSession.items = manifestParser.getItems();
            this.bookSession.leftToRight = manifestParser.isLeftToRight();
            status = this.bookSession.classifyItems();
            if (status == 0) {
                if (this.bookSession.listener != null) {
                    this.bookSession.listener.refreshViews();
                }
            }
        }
        Message message = Message.obtain();
        message.what = 301;
        message.arg1 = 1;
        message.arg2 = status;
        this.handler.sendMessage(message);

        if (status == 0) {
            // Save the pageId and path
            int saveStatus = this.bookSession.saveManifest();
            message = Message.obtain();
            message.what = 302;
            message.arg1 = 1;
            message.arg2 = saveStatus;
            handler.sendMessage(message);
            if (saveStatus == 0) {
                // Shares the same session and handler; its own 301 and 302 messages use arg1 2,
                // which tells the two stages apart.
                Thread th = new Thread(new ArchiveLoadTask(this.bookSession, this.handler));
                th.start();
            }
        }
    }
}
