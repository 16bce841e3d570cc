/*
 * Moves currentCut's top-left corner toward toCut's frame by frame, using the offsetX and offsetY
 * velocities and duration inherited from PageTransition, none of which are set here. prepare
 * records start, target and the direction of travel on each axis; nextFrame moves each axis,
 * writes the result to currentCut and returns true while either axis is still moving; draw jumps
 * to the target. X is pulled toward the target in proportion to the distance left, while Y first
 * slows under a fixed gravity and then, once it passes the target, is pulled back to it.
 */
package jp.elsadex.ebook.mangaviewer.engine.core.animation;

import jp.elsadex.ebook.mangaviewer.engine.core.PageTransition;

public final class BounceScrollAnimation extends PageTransition {

    private int targetLeft;
    private int targetTop;
    
    private int t_left;
    private int t_top;
    
    private int directionX;
    private int directionY;

    private boolean movingX;
    private boolean movingY;
    private boolean bouncing;
    
    private float dampingX = 1.0f;
    private float dampingY = 1.0f;
    private float gravity = 100.0f;

    @Override
    protected final void prepare() {
        targetLeft = toCut.getLeft();
        targetTop = toCut.getTop();
        
        t_left = currentCut.getLeft();
        t_top = currentCut.getTop();
        
        // Equal positions count as direction +1 on both axes.
        directionX = (targetLeft < t_left) ? -1 : 1;
        directionY = (targetTop >= t_top) ? 1 : -1;
        movingY = true;
        movingX = true;
        bouncing = false;
    }

    @Override
    public final boolean nextFrame() {
        // Xの更新
        if (movingX) {
            // Position moves by offsetX times duration times 0.001, truncated; e.g. offsetX 500
            // with duration 16 adds 8.
            t_left = (int) (t_left + (offsetX * duration * 0.001));
            // A negative product means X is still short of the target, so offsetX is changed by
            // dampingX times the signed gap, adding speed toward the target; once reached or
            // passed, X snaps to it and stops.
            if ((t_left - targetLeft) * directionX < 0) {
                // 跳ね返り中
                offsetX -= (dampingX * (t_left - targetLeft));
            } else {
                t_left = targetLeft;
                movingX = false;
            }
        }
        // Yの更新
        if (movingY) {
            t_top = (int) (t_top + (offsetY * duration * 0.001));
            // gravity slows Y each frame; if the velocity reverses before the target is reached, Y
            // is placed at the target and stops.
            if (!bouncing) {
                // 落下中
                offsetY -= (directionY * gravity); 
                // Example: directionY 1 and offsetY 250 give 150, 50, then -50 on the third frame,
                // which ends Y at the target; reaching or passing the target first switches to
                // bouncing without clamping the position.
                if (offsetY * directionY <= 0) {
                    // 戻ってきたときは，終了
                    t_top = targetTop;
                    movingY = false;
                } else if ((targetTop - t_top) * directionY <= 0) {
                    // 着地したときは，跳ね返りに転じる
                    bouncing = true;
                }
            } else {
                // 跳ね返り中
                if ((targetTop - t_top) * directionY < 0) {
                    // A negative product means Y has gone past the target, so offsetY is pulled
                    // back by dampingY times the overshoot; once Y is at or before the target it
                    // snaps there and stops.
                    offsetY -= (dampingY * (t_top - targetTop));
                } else {
                    t_top = targetTop;
                    movingY = false;
                }
            }
        }

        // Both coordinates are written every frame, so an axis that has stopped stays exactly on
        // its target.
        currentCut.setLeft(t_left);
        currentCut.setTop(t_top);
        return (movingX || movingY);
    }
    
        
    @Override
    public final void draw() {
        // Jumps to the target and clears both flags, so the next nextFrame call returns false.
        currentCut.setLeft(targetLeft);
        currentCut.setTop(targetTop);
        movingY = false;
        movingX =false;
    }

}
