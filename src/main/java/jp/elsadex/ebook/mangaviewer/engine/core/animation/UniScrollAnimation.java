/*
 * Scrolls currentCut horizontally to toCut's left edge; prepare sets the top to toCut's at once,
 * so only X animates. Speed comes from the inherited offsetX and duration, and while short of the
 * target the velocity gains damping (0.6) times the remaining gap. nextFrame returns true until
 * the target is reached or passed, then snaps there; draw jumps straight to it.
 */
package jp.elsadex.ebook.mangaviewer.engine.core.animation;

import jp.elsadex.ebook.mangaviewer.engine.core.PageTransition;

public final class UniScrollAnimation extends PageTransition {
    /** 移動先の左 */
    private int targetLeft;
    /** 現在の左 */
    private int left;
    /** 速度の向き */
    private int direction;

    /** 速度の減衰スケール */
    private float damping = 0.6f;

    /** 移動中 */
    private boolean moving;

    @Override
    protected final void prepare() {
        // 縦方向は移動先に合わせる
        targetLeft = toCut.getLeft();
        left = currentCut.getLeft();
        currentCut.setTop(toCut.getTop());

        // 向きを設定．X軸．
        direction = (targetLeft < left) ? -1 : 1;

        moving = true;
        running = true;
    }

    @Override
    public final boolean nextFrame() {

        // Xの更新
        if (moving) {
            // Truncating the offset from the target rounds the position toward the target rather
            // than toward zero.
            left = targetLeft + (int) (left - targetLeft + (offsetX * duration * 0.001));

            // E.g. 100 px short with direction +1 adds 60 to offsetX; with direction -1 the gap is
            // positive and the velocity grows more negative.
            if ((left - targetLeft) * direction < 0) {
                // 進行方向前方
                offsetX -= (damping * (left - targetLeft));
            } else {
                left = targetLeft;
                // 移動完了．終了．
                moving = false;
            }
        }

        // Written on the final frame too, so the cut lands exactly on targetLeft.
        currentCut.setLeft(left);

        return moving;
    }
    
        
    @Override
    public final void draw() {
        currentCut.setLeft(targetLeft);
        moving = false;
    }
}
