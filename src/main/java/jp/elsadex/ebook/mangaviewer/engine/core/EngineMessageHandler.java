/*
 * Handles engine messages on the looper of the thread that built it, and forwards copies to the
 * engine's event handler. Message 201 refreshes the frame and, once setup status is 0, starts any
 * requested navigation: when arg1 is 1 it starts even during a page transition, otherwise only
 * when no transition is running. Message 10001 only shows the image view and is not forwarded.
 */
package jp.elsadex.ebook.mangaviewer.engine.core;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * エンジン内部のメッセージを処理し、イベントハンドラへ転送する
 */
final class EngineMessageHandler extends Handler {

    private MangaEngine engine;

    EngineMessageHandler(MangaEngine engine) {
        super();
        this.engine = engine;
    }

    /**
     * フレーム更新メッセージを処理する<br>
     * 画像ビュー表示のメッセージ以外はイベントハンドラへも転送する<br>
     */
    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 201) {
            engine.refreshFrame();
            if (msg.arg1 == 1) {
                if (engine.getSetupStatus() == 0) {
                    if (engine.navigationRequested) {
                        engine.startNavigation();
                    }
                }
            } else {
                if (engine.getSetupStatus() == 0) {
                    if (engine.navigationRequested && !engine.isPageTransitioning()) {
                        engine.startNavigation();
                    }
                }
            }
            // arg2 is cleared before forwarding, so the copy sent on always carries arg2 0.
            msg.arg2 = 0;
        } else if (msg.what == 10001) {
            // 画像ビューを表示する
            if (engine.imageView != null) {
                engine.imageView.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (engine.eventHandler != null) {
            // A copy is sent because the looper recycles the original message once handleMessage
            // returns.
            engine.eventHandler.sendMessage(Message.obtain(msg));
        }
    }
}
