/*
 * Receives the overlay's delayed hide message and hides the overlay unless a show or hide slide is
 * running.
 */
package jp.elsadex.ebook.mangaviewer.engine.base;

import android.os.Handler;
import android.os.Message;

final class ControlsHideHandler extends Handler
{
  final SeekBarOverlay overlay;

  ControlsHideHandler(SeekBarOverlay o)
  {
    super();
    overlay = o;
  }

  @Override
  public final void handleMessage(Message msg)
  {
    if (overlay.seekBarLayout != null && !overlay.animating)
    {
      overlay.hide();
    }
  }
}
