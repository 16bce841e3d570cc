/*
 * Marks the overlay as animating during the slide-in; when the slide ends, it clears the flag and
 * starts the five-second hide countdown through scheduleHide.
 */
package jp.elsadex.ebook.mangaviewer.engine.base;

import android.view.animation.Animation;

final class ShowAnimationListener implements Animation.AnimationListener
{
  final SeekBarOverlay overlay;

  ShowAnimationListener(SeekBarOverlay o)
  {
    overlay = o;
  }

  @Override
  public final void onAnimationEnd(Animation animation)
  {
    overlay.animating = false;
    overlay.scheduleHide();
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
