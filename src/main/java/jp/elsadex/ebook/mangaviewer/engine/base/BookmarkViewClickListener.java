/*
 * Handles a touch on a bookmark marker while the overlay is shown: it restarts the hide timer,
 * moves the bar to the marker's page and forwards the view to the overlay's bookmark listener.
 */
package jp.elsadex.ebook.mangaviewer.engine.base;

import android.view.MotionEvent;
import android.view.View;

public final class BookmarkViewClickListener implements View.OnTouchListener
{
  final SeekBarOverlay overlay;

  protected BookmarkViewClickListener(SeekBarOverlay o)
  {
    overlay = o;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    if (overlay.seekBarLayout != null && overlay.visible)
    {
      overlay.restartHideTimer();
      
      if (overlay.bookmarkListener != null)
      {
        overlay.seekBarLayout.setProgress(((BookmarkView) view).getPage());
        overlay.bookmarkListener.onBookmarkClick(view);
      }
    }

    // Returns false, so the touch is never consumed here.
    return false;
  }
}
