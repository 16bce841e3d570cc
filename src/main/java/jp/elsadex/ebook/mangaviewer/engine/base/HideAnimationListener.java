/*
 * Tracks a running hide slide through the overlay's animating flag. While the flag is set, show()
 * and ControlsHideHandler return without acting.
 */
package jp.elsadex.ebook.mangaviewer.engine.base;

import android.view.animation.Animation;

final class HideAnimationListener implements Animation.AnimationListener
{
  final SeekBarOverlay overlay;

  HideAnimationListener(SeekBarOverlay o)
  {
    overlay = o;
  }

  @Override
  public final void onAnimationEnd(Animation animation)
  {
    overlay.animating = false;
  }

  @Override
  public final void onAnimationRepeat(Animation animation)
  {
  }

  @Override
  public final void onAnimationStart(Animation animation)
  {
    overlay.animating = true;
  }
}
