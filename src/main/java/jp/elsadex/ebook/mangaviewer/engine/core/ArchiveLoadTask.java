package jp.elsadex.ebook.mangaviewer.engine.core;

import android.os.Handler;
import android.os.Message;

/**
 * Loads and parses the cut frame layout of a book from the {BookStore},
 * then saves it.
 *
 * @hide
 */
final class ArchiveLoadTask implements Runnable {

    /**
     * {BookStore} instance providing I/O interface.
     */
    private BookStore bookSession;

    private Handler handler;

    protected ArchiveLoadTask(BookStore session, Handler handler) {
        this.bookSession = session;
        this.handler = handler;
    }

    /**
     * Parses the layout file into page and cut frame lists and saves the data.
     */
    @Override
    public final void run() {

        int status = 0;

        PageXmlParser parser = new PageXmlParser();

        // The layout file is read from the href of the cover item, so the cover must be set by
        // classifyItems before this task runs.
        ImageSource loader = this.bookSession.resourceLoader;
        String coverPath = this.bookSession.cover.getHref();

        // Parse the layout file
        status = parser.parse(loader.openStream(coverPath));

        // Update page info and cut info
        this.bookSession.pages = parser.getPageSet();
        this.bookSession.cutSets = parser.getCutSets();

        if (status == 0) {
            status = this.bookSession.validateCutSets();
            if (status == 0 && this.bookSession.listener != null) {
                this.bookSession.listener.beginPageTurn();
            }
        }

        // The 301 result (arg1 2 for the layout) is always posted, with the status, even on
        // failure.
        Message message = Message.obtain();
        message.what = 301;
        message.arg1 = 2;
        message.arg2 = status;
        this.handler.sendMessage(message);

        if (status == 0) {
            // Save the cut frame sets
            status = this.bookSession.saveLayout();
            message = Message.obtain();
            message.what = 302;
            message.arg1 = 2;
            message.arg2 = status;
            this.handler.sendMessage(message);
            // A final 302 message with arg1 0 tells listeners that both the manifest and the
            // layout are saved.
            if (status == 0) {
                // Loading for the both files are completed.
                message = Message.obtain();
                message.what = 302;
                message.arg1 = 0; // Means both files are saved successfully
                message.arg2 = 0;
                this.handler.sendMessage(message);
            }
        }
    }
}
