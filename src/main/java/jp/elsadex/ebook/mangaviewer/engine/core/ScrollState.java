package jp.elsadex.ebook.mangaviewer.engine.core;

/**
 * スクロール状態
 *
 */
public enum ScrollState {
    /**
     * HALT: スクロールオフセットの更新を止めた状態を指す
     */
    HALT,

    /**
     * MOVE_IN_SAME_P: スクロールオフセットが同一ページ内で移動している状態を指す
     */
    MOVE_IN_SAME_P,

    /**
     * MOVE_TO_DIFF_P: スクロールオフセットがページ間を遷移している状態を指す
     */
    MOVE_TO_DIFF_P
}
