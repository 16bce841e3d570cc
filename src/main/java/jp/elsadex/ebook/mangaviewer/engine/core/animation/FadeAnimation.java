/*
 * Fades the new cut in over ten frames: prepare copies toCut into currentCut at once and makes the
 * inherited paint transparent, each nextFrame raises alpha one step, and draw sets it fully
 * opaque.
 */
package jp.elsadex.ebook.mangaviewer.engine.core.animation;

import jp.elsadex.ebook.mangaviewer.engine.core.PageTransition;

public final class FadeAnimation extends PageTransition {
    private int totalFrames;
    private float alphaStep;

    public FadeAnimation() {
        paint.setAlpha(0);
        frame = 0;
        totalFrames = 10;
        // 255 / 10 = 25.5, so frames 1 to 10 give alpha 25, 51, 76 and so on up to 255 after
        // truncation.
        alphaStep = 255 / (float) totalFrames;
    }

    @Override
    protected final void prepare() {
        // Position and size jump to the target immediately; only the opacity changes over the
        // frames.
        currentCut.copyFrom(toCut);
        paint.setAlpha(0);
    }

    @Override
    public final boolean nextFrame() {
        if (frame < totalFrames) {
            ++frame;
            paint.setAlpha((int) (alphaStep * frame));
            return true;
        } else {
            // After ten frames the eleventh call forces full opacity and returns false, so the
            // fade takes eleven calls.
            draw();
            return false;
        }
    }

    @Override
    public final void draw() {
        paint.setAlpha(255);
    }
}
