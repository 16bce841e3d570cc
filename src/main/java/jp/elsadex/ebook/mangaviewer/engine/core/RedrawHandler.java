/*
 * Invalidates the view on any message, but only while the scroll state is HALT, so messages that
 * arrive during an animation cause no redraw.
 */
package jp.elsadex.ebook.mangaviewer.engine.core;

import android.os.Handler;
import android.os.Message;

/**
 * スクロール停止中に再描画するハンドラ<br>
 */
final class RedrawHandler extends Handler {

    /** 描画Viewオブジェクトへの参照 */
    private MangaImageView view;

    /** コンストラクタ */
    RedrawHandler(MangaImageView view) {
        super();
        this.view = view;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (this.view.state == ScrollState.HALT) {
            this.view.invalidate();
        }
    }
}
