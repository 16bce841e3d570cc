/*
 * Hides the title image as soon as the fade in MangaViewerTopActivity.next() begins, so the image
 * stays invisible after the animation ends; the other two callbacks do nothing.
 */
package dratania.geng_santri_kocak_preview;

import android.view.animation.Animation;

final class TitleFadeListener implements Animation.AnimationListener{
	final MangaViewerTopActivity activity;
	TitleFadeListener(MangaViewerTopActivity activity){
		this.activity=activity;
	}

	public final void onAnimationEnd(Animation arg0){
	}

	public final void onAnimationRepeat(Animation arg0){
	}

	public final void onAnimationStart(Animation arg0){
		activity.vw.setAlpha(0);
	}
}
