/*
 * Base for cut-to-cut animations. startTransition copies both cuts, rewrites the start cut when
 * the two lie on different pages, writes the start state into currentCut and then calls the
 * subclass's prepare. An external loop then calls nextFrame and waits getDuration milliseconds
 * between frames. setCurrentCut must be called first, because startTransition copies into that
 * object.
 */
package jp.elsadex.ebook.mangaviewer.engine.core;

import android.graphics.Paint;

/**
 * ページ切り替えのアニメーションを定義する抽象クラス
 *
 */
public abstract class PageTransition {

    /**
     * フレーム間隔（ミリ秒）<br>
     */
    protected int duration;

    /**
     * 描画用のPaint<br>
     */
    protected Paint paint;

    /**
     * 実行中フラグ<br>
     */
    protected boolean running;

    /**
     * アニメーションの開始フレーム<br>
     */
    protected CutFrame fromCut;

    /**
     * アニメーションの終了フレーム<br>
     */
    protected CutFrame toCut;

    /**
     * 現在のカット<br>
     */
    protected CutFrame currentCut;

    /**
     * フレームカウンタ<br>
     */
    protected int frame;

    /**
     * ページをまたぐときの左位置の補正量<br>
     */
    protected int shift;

    /**
     * 画面オフセットのx座標値<br>
     */
    protected float offsetX;

    /**
     * 画面オフセットのy座標値<br>
     */
    protected float offsetY;

    /**
     * デフォルトコンストラクタ<br>
     */
    protected PageTransition() {
        // By default each frame waits 15 milliseconds.
        duration = 15;
        paint = new Paint();
        // The paint starts fully opaque.
        paint.setAlpha(255);
        frame = 0;
        shift = 0;
        running = false;
    }

    /**
     * アニメーション開始前の準備
     */
    protected abstract void prepare();

    protected final void setCurrentCut(CutFrame cutframe) {
        // The object is held by reference, so startTransition writes the animated state into the
        // caller's cut.
        this.currentCut = cutframe;
    }

    protected final void setOffsetFrom(Offset internalOffset, float scale) {
        float currentOffsetX = internalOffset.getX();
        float currentOffsetY = internalOffset.getY();

        // Converts the screen offset to page units: an offset of (-200, -100) at scale 2 gives
        // (100, 50).
        offsetX = -currentOffsetX / scale;
        offsetY = -currentOffsetY / scale;
    }

    /**
     * アニメーションを開始する
     * 
     * @return 開始カットと終了カットのページが異なる場合true
     */
    protected final boolean startTransition(CutFrame fCut, CutFrame tCut) {
        boolean result = false;
        fromCut = new CutFrame(fCut);
        toCut = new CutFrame(tCut);
        // The start cut takes the target's effect, so the animation uses the effect of the cut
        // being entered.
        fromCut.setEffect(toCut.getEffect());

        if (fromCut.getPageId() != toCut.getPageId()) {
            fromCut.setPageId(toCut.getPageId());
            // With left 30 and shift 800 the start cut's left becomes -770; with the default shift
            // 0 it stays 30.
            fromCut.setLeft(fromCut.getLeft() - shift);
            result = true;
        }
        // This throws NullPointerException if setCurrentCut has not been called.
        currentCut.copyFrom(fromCut);

        // 前提処理呼び出し
        this.prepare();

        return result;
    }

    /**
     * アニメーションを継続するかの判定<br>
     * @return 継続する場合true
     */
    protected abstract boolean nextFrame();

    /**
     * ページ切り替えのアニメーションフレームを描画する
     */
    protected abstract void draw();

    /**
     * フレーム間隔（ミリ秒）<br>
     */
    protected final int getDuration() {
        return this.duration;
    }

}
