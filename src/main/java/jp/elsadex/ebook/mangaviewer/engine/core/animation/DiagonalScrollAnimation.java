/*
 * Moves currentCut's top-left corner toward toCut's on both axes at once, each driven by the
 * inherited offsetX and offsetY velocities and duration. While an axis is short of its target its
 * velocity gains dampingX or dampingY times the remaining gap; once it reaches or passes the
 * target it snaps there and stops. nextFrame returns true while either axis moves, and draw jumps
 * to the end.
 */
package jp.elsadex.ebook.mangaviewer.engine.core.animation;

import jp.elsadex.ebook.mangaviewer.engine.core.PageTransition;

public final class DiagonalScrollAnimation extends PageTransition {
    private int targetLeft;
    private int targetTop;

    private int t_left;
    private int t_top;
    
    private int directionX;
    private int directionY;

    private boolean movingX;
    private boolean movingY;
    
    private float dampingX = 1.0f;
    private float dampingY = 1.0f;
    /**
     * コンストラクタ.
     */
    public DiagonalScrollAnimation() {
        // The inherited running flag is set at construction here, not in prepare.
        running = true;
    }
    
    @Override
    protected final void prepare() {
        targetLeft = this.toCut.getLeft();
        targetTop = this.toCut.getTop();
        
        t_left = this.currentCut.getLeft();
        t_top = this.currentCut.getTop();
        
        // Equal positions count as direction +1.
        directionX = (targetLeft < t_left) ? -1 : 1;
        directionY = (targetTop >= t_top) ? 1 : -1;
        
        movingY = true;
        movingX = true;
    }

    @Override
    public final boolean nextFrame() {
        if (movingX) {
            // Truncating the offset from the target rounds toward the target: from 0 to 100 with a
            // step of 3.7 gives 100 + (int) -96.3 = 4, not 3.
            t_left = targetLeft + (int) (t_left - targetLeft + (offsetX * duration * 0.001));

            // E.g. 50 px short with direction +1 and dampingX 1 adds 50 to offsetX; with direction
            // -1 the gap is positive and the velocity grows more negative.
            if ((t_left - targetLeft) * directionX < 0) {
                // 跳ね返り中
                offsetX -= (dampingX * (t_left - targetLeft));
            } else {
                t_left = targetLeft;
                movingX = false;
            }
        }
        
        if (movingY) {
            t_top = targetTop + (int) (t_top - targetTop + (offsetY * duration * 0.001));

            // Same rule as X, using offsetY and dampingY.
            if ((t_top - targetTop) * directionY < 0) {
                // 跳ね返り中
                offsetY -= (dampingY * (t_top - targetTop));
            } else {
                t_top = targetTop;
                movingY = false;
            }
        }

        currentCut.setLeft(t_left);
        currentCut.setTop(t_top);
        return (movingX || movingY);
    }

    @Override
    public final void draw() {
        // 即時終了
        currentCut.setLeft(targetLeft);
        // Both axes end at once, so the next nextFrame call returns false.
        currentCut.setTop(targetTop);
        movingY = false;
        movingX =false;
    }

}
