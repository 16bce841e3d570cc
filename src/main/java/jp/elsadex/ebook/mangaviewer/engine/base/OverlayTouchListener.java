/*
 * Keeps the overlay open while it is touched: any touch restarts the five-second hide timer and is
 * consumed.
 */
package jp.elsadex.ebook.mangaviewer.engine.base;

import android.view.MotionEvent;
import android.view.View;

public final class OverlayTouchListener implements View.OnTouchListener
{
  final SeekBarOverlay overlay;

  protected OverlayTouchListener(SeekBarOverlay o)
  {
    overlay = o;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    overlay.restartHideTimer();
    return true;
  }
}
