/*
 * Extends the base SwipeDetector so that every classified touch first shows the seek-bar overlay,
 * passing true so no notice toast appears, before the swipe is classified as usual.
 */
package jp.elsadex.ebook.mangaviewer.engine.base;

import android.view.MotionEvent;
import jp.elsadex.ebook.mangaviewer.engine.core.PageAction;
import jp.elsadex.ebook.mangaviewer.engine.core.SwipeDetector;

final class ReaderGestureHandler extends SwipeDetector
{
  final GTMangaViewerBaseActivity activity;

  ReaderGestureHandler(GTMangaViewerBaseActivity c)
  {
    super();
    activity = c;
  }

  @Override
  public final PageAction classifyTouch(MotionEvent event)
  {
    activity.seekBarOverlay.show(true);
    return super.classifyTouch(event);
  }
}
