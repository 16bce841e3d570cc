package jp.elsadex.ebook.mangaviewer.engine.core.animation;

import jp.elsadex.ebook.mangaviewer.engine.core.PageTransition;

/**
 * Same behaviour as LinearMoveAnimation: a 10-update straight move of the position only.
 */
public final class LinearMoveAnimation2 extends PageTransition {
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
        stepX = (toCut.getLeft() - fromCut.getLeft()) / (float) totalFrames;
        stepY = (toCut.getTop() - fromCut.getTop()) / (float) totalFrames;
    }

    @Override
    public final boolean isFinished() {
        if (frame < totalFrames) {
            ++frame;
            // Position is computed from fromCut each frame, so rounding does not build up.
            currentCut.setLeft(fromCut.getLeft() + (int) (stepX * frame));
            currentCut.setTop(fromCut.getTop() + (int) (stepY * frame));
            return true;
        } else {
            draw();
            return false;
        }
    }

    @Override
    public final void draw() {
        // Skips to the end position.
        currentCut.setLeft(toCut.getLeft());
        currentCut.setTop(toCut.getTop());
    }
}
