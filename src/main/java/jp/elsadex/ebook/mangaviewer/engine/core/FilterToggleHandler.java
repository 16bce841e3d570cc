package jp.elsadex.ebook.mangaviewer.engine.core;

import android.os.Handler;
import android.os.Message;

/**
 * アニメーション中はフィルター無しで描画し、<br>
 * 終了時にフィルターを有効にして停止状態にするハンドラ<br>
 */
final class FilterToggleHandler extends Handler {

    /** 描画Viewオブジェクトへの参照 */
    private MangaImageView view;

    /** コンストラクタ */
    FilterToggleHandler(MangaImageView view) {
        super();
        this.view = view;
    }

    /**
     * Each message draws one frame without bitmap filtering and books the next one; the final
     * frame turns filtering back on and stops scrolling.
     */
    @Override
    public final void handleMessage(Message msg) {
        if (this.view.effect != null) {
            if (this.view.effect.nextFrame()) { // アニメーション継続中
                this.view.paint.setFilterBitmap(false);
                this.view.invalidate();

                // 次のフレームを予約する
                this.sendEmptyMessageDelayed(0, this.view.effect.getDuration());
            } else { // アニメーション終了
                this.view.paint.setFilterBitmap(true);
                this.view.invalidate();

                // The state becomes HALT before the page bitmaps are requested, so RedrawHandler
                // redraws as each one arrives.
                this.view.state = ScrollState.HALT;
                MangaImageView.requestPageBitmaps(this.view, this.view.redrawHandler);
            }
        }
    }
}
