/*
 * Receives viewer messages, reacts to one case itself, then relays each message to the activity's
 * viewerHandler. For what 302 with arg1 2 and arg2 0, it records the session's book id and resumes
 * the view when checkSetup returns 0.
 */
package jp.elsadex.ebook.mangaviewer.engine.base;

import android.os.Handler;
import android.os.Message;

final class ActivityMessageHandler
    extends Handler
{
    final GTMangaViewerBaseActivity activity;

    ActivityMessageHandler(GTMangaViewerBaseActivity activity)
    {
        super();
        this.activity = activity;
    }

    public final void handleMessage(Message message)
    {
        switch(message.what){
        default:
            break;
        case 103:
            break;
        case 201:
            break;
        case 302:
            if (message.arg1 == 2 && message.arg2 == 0)
            {
                activity.mangaId = activity.contentManager.getBookSession().getBookId();
                if (activity.contentManager.checkSetup() == 0)
                {
                	activity.contentManager.resumeView();
                }
            }
            break;
        }
        
        // A copy is relayed because the looper recycles the original once this method returns.
        activity.viewerHandler.sendMessage(Message.obtain(message));
    }
}
