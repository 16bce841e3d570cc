/*
 * Moves currentCut in a straight line from fromCut's top-left corner to toCut's over ten frames,
 * leaving its size alone; prepare sets the per-frame steps, nextFrame returns true for frames 1 to
 * 10, and draw snaps to toCut.
 */
package jp.elsadex.ebook.mangaviewer.engine.core.animation;

import jp.elsadex.ebook.mangaviewer.engine.core.PageTransition;

public final class LinearMoveAnimation extends PageTransition {
    /** 1フレーム当たりの左移動量 */
    private float stepX;
    /** 1フレーム当たりの上移動量 */
    private float stepY;
    /** フレーム総数 */
    private int totalFrames;

    @Override
    protected final void prepare() {
        frame = 0;
        totalFrames = 10;
        // Example: left 0 to 95 gives stepX 9.5 and lefts 9, 19, 28 up to 95; each frame is
        // computed from fromCut, so truncation does not add up.
        stepX = (toCut.getLeft() - fromCut.getLeft()) / (float) totalFrames;
        stepY = (toCut.getTop() - fromCut.getTop()) / (float) totalFrames;
    }

    @Override
    public final boolean nextFrame() {
        if (frame < totalFrames) {
            ++frame;
            currentCut.setLeft(fromCut.getLeft() + (int) (stepX * frame));
            currentCut.setTop(fromCut.getTop() + (int) (stepY * frame));
            return true;
        } else {
            // The eleventh call places the cut exactly on toCut and returns false.
            draw();
            return false;
        }
    }

    @Override
    public final void draw() {
        currentCut.setLeft(toCut.getLeft());
        currentCut.setTop(toCut.getTop());
    }
}
