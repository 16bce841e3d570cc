/*
 * Linearly interpolates currentCut's position and size from fromCut to toCut over ten frames.
 * prepare resets frame and sets the four per-frame steps; nextFrame computes each frame from
 * fromCut plus step times frame, returning true for frames 1 to 10 and false after; draw ends at
 * once by copying toCut.
 */
package jp.elsadex.ebook.mangaviewer.engine.core.animation;

import jp.elsadex.ebook.mangaviewer.engine.core.PageTransition;

/**
 * アニメーション：ズーム.
 */
public final class ZoomAnimation extends PageTransition {
    /**
     * アップデートごとの左上X座標移動量.
     */
    private float stepLeft;
    /**
     * アップデートごとの左上Y座標移動量.
     */
    private float stepTop;
    /**
     * アップデートごとの幅変化量.
     */
    private float stepWidth;
    /**
     * アップデートごとの高さ変化量.
     */
    private float stepHeight;

    @Override
    protected final void prepare() {
        frame = 0;
        // Example: width 480 to 240 gives stepWidth -24, so widths 456, 432 and so on down to 240.
        stepLeft =
                (toCut.getLeft() - fromCut.getLeft()) / 10.0f;
        stepTop = (toCut.getTop() - fromCut.getTop()) / 10.0f;
        stepWidth =
                (toCut.getWidth() - fromCut.getWidth()) / 10.0f;
        stepHeight = (toCut.getHeight() - fromCut.getHeight()) / 10.0f;
    }

    @Override
    public final boolean nextFrame() {
        // The eleventh call only returns false without copying toCut, so the final bounds are
        // those of frame 10, which can differ from toCut by float truncation.
        if (frame < 10) {
            ++frame;
            currentCut.setLeft(fromCut.getLeft()
                     + (int) (stepLeft * frame));
            currentCut.setTop(fromCut.getTop()
                     + (int) (stepTop * frame));
            currentCut.setWidth(fromCut.getWidth()
                     + (int) (stepWidth * frame));
            currentCut.setHeight(fromCut.getHeight()
                     + (int) (stepHeight * frame));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void draw() {
        // Setting frame to 10 makes the next call to nextFrame report the end; toCut is copied in full,
        // including the size.
        frame = 10;
        currentCut.copyFrom(toCut);
    }
}
