/*
 * Dismisses the overlay when the area around it is touched: it cancels any notice toast, hides the
 * overlay and consumes the touch. While the overlay is hidden, it returns false and the touch
 * passes on.
 */
package jp.elsadex.ebook.mangaviewer.engine.base;

import android.view.MotionEvent;
import android.view.View;

public final class OverlayDismissTouchListener implements View.OnTouchListener
{
  final SeekBarOverlay overlay;

  protected OverlayDismissTouchListener(SeekBarOverlay o)
  {
    overlay = o;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    if (overlay.visible)
    {
      if (overlay.toast != null)
      {
        overlay.toast.cancel();
      }
      
      if (overlay.visible)
      {
        overlay.hide();
        return true;
      }
    }
    
    return false;
  }
}
