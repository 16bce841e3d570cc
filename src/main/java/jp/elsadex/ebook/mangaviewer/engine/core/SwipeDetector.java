package jp.elsadex.ebook.mangaviewer.engine.core;

import android.view.MotionEvent;

/**
 * スワイプの検出
 * 
 */
public class SwipeDetector {

    /** 方向の類似度(cos^2)の閾値 */
    private float swipeDirThreshold = 0.70f;

    /** スワイプとみなす最小移動距離 */
    private float swipeDistThreshold = 40;
    /**
     * スワイプの検出
     * 
     * @param xComp
     *        x軸成分
     * @param yComp
     *        y軸成分
     * @param dir
     *        x軸方向ベクトルの成分（正負で向きを表す）
     * @return 指定方向へのスワイプであればtrue
     */
    private boolean isSwipeDirection(float xComp, float yComp, float dir) {
        boolean swipeDetected = false;

        float axisComp = 0;

        float norm2 = xComp * xComp + yComp * yComp;
        // Comparing squared lengths avoids a square root; the minimum distance of 40 becomes 1600.
        if (norm2 < swipeDistThreshold * swipeDistThreshold) return swipeDetected;

        // The reference axis is horizontal, so axisComp stays 0 and dirNorm2 is dir squared, which
        // is 1 for the ±1 values passed in.
        float dirNorm2 = axisComp * axisComp + dir * dir;
        float dirProd = xComp * dir + yComp * axisComp;

        // A positive dot product keeps the opposite direction from matching, since cos^2 alone
        // ignores sign.
        if (dirProd > 0) {
            /* 類似度 = prod^2 / norm1^2 / norm2^2 = cos^2 を閾値と比較する */
            if (dirProd * dirProd > norm2 * swipeDirThreshold * dirNorm2) {
                swipeDetected = true;
            }
        }

        return swipeDetected;
    }

    public final PageAction classifySwipe(float x, float y, boolean reversed) {

        // Reversed (left-to-right) books mirror the horizontal axis, so the same swipe means the
        // opposite page direction.
        int rotationDir = 1;
        if (reversed) {
            rotationDir = -1;
        }

        if (isSwipeDirection(x, y, -1.0f * rotationDir)) {
            return PageAction.PREV;
        }

        if (isSwipeDirection(x, y, 1.0f * rotationDir)) {
            return PageAction.NEXT;
        }

        // A move that is too short or not horizontal enough is treated as a non-page command.
        return PageAction.PROP;
    }

    public PageAction classifyTouch(MotionEvent e) {
        return PageAction.NONE;
    }
}
