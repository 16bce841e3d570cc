/*
 * Runs a three-phase transition on currentCut, each phase ten frames: phase 0 grows width and
 * height by half of fromCut's size while moving the corner back by half the growth, which keeps
 * the view centred; phase 1 moves it toward toCut's position; phase 2 interpolates position and
 * size to toCut exactly. At the end of phases 0 and 1, fromCut itself is overwritten with
 * currentCut so the next phase starts from there. draw copies toCut's bounds and sets phase -1,
 * after which nextFrame returns false.
 */
package jp.elsadex.ebook.mangaviewer.engine.core.animation;

import jp.elsadex.ebook.mangaviewer.engine.core.PageTransition;

public final class ZoomOutScrollAnimation extends PageTransition {
    /** アップデートごとの幅変化量 */
    private float stepWidth;
    /** アップデートごとの高さ変化量 */
    private float stepHeight;
    /** アップデートごとの左上X座標移動量 */
    private float stepX;
    /** アップデートごとの左上Y座標移動量 */
    private float stepY;

    /** ズームアニメーションのフレーム数 */
    private int zoomOutFrames;
    /** 移動アニメーションのフレーム数 */
    private int moveFrames;

    /** 段階（0: ズームアウト，1: 移動，2: ズームイン，-1: 終了） */
    private int phase;

    @Override
    protected final void prepare() {
        frame = 0;
        zoomOutFrames = 10;
        moveFrames = 10;

        // Example: width 480 gives stepWidth 24, so after ten frames the width is 720 and left has
        // moved back by 120.
        stepWidth = ((float) fromCut.getWidth() / 2) / zoomOutFrames;
        stepHeight = ((float) fromCut.getHeight() / 2) / zoomOutFrames;

        // Computed from the original fromCut, so phase 1 covers that distance from the shifted,
        // zoomed-out corner; phase 2 recomputes its steps and closes the rest.
        stepX = (toCut.getLeft() - fromCut.getLeft()) / (float) moveFrames;
        stepY = (toCut.getTop() - fromCut.getTop()) / (float) moveFrames;

        phase = 0;
    }

    @Override
    protected final boolean nextFrame() {
        if (phase == 0) {
            ++frame;
            currentCut.setWidth(fromCut.getWidth()
                    + (int) (stepWidth * frame));
            currentCut.setHeight(fromCut.getHeight()
                    + (int) (stepHeight * frame));
            currentCut.setLeft(fromCut.getLeft()
                    - (int) ((stepWidth * frame) / 2.0f));
            currentCut.setTop(fromCut.getTop()
                    - (int) ((stepHeight * frame) / 2.0f));

            // fromCut now holds the zoomed-out bounds, so phase 1 steps add to them.
            if (frame == zoomOutFrames) {
                frame = 0;
                phase = 1;
                fromCut.copyFrom(currentCut);
            }
        } else if (phase == 1) {
            ++frame;
            currentCut.setLeft(fromCut.getLeft() + (int) (stepX * frame));
            currentCut.setTop(fromCut.getTop() + (int) (stepY * frame));

            if (frame == moveFrames) {
                frame = 0;
                phase = 2;
                fromCut.copyFrom(currentCut);

                // Phase 2 steps span the remaining gap to toCut on all four values, divided by
                // zoomOutFrames.
                stepWidth = (float) (toCut.getWidth() - fromCut.getWidth()) / (float) zoomOutFrames;
                stepHeight = (float) (toCut.getHeight() - fromCut.getHeight()) / (float) zoomOutFrames;
                stepX = (toCut.getLeft() - fromCut.getLeft()) / (float) zoomOutFrames;
                stepY = (toCut.getTop() - fromCut.getTop()) / (float) zoomOutFrames;
            }
        } else if (phase == 2) {
            ++frame;
            currentCut.setWidth(fromCut.getWidth()
                    + (int) (stepWidth * frame));
            currentCut.setHeight(fromCut.getHeight()
                    + (int) (stepHeight * frame));
            currentCut.setLeft(fromCut.getLeft()
                    + (int) (stepX * frame));
            currentCut.setTop(fromCut.getTop()
                    + (int) (stepY * frame));

            // On the tenth frame draw sets exact bounds and phase -1, yet this call still returns
            // true; the next call returns false.
            if (frame == zoomOutFrames) {
                draw();
            } else {
                return true;
            }
        } else {
            // Reached for phase -1, set by draw.
            return false;
        }

        return true;
    }

    @Override
    protected final void draw() {
        // 即時終了
        currentCut.copyBounds(toCut);
        // Calling draw in any phase skips the remaining phases.
        phase = -1;
    }
}
