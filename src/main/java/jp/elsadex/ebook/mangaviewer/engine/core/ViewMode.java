package jp.elsadex.ebook.mangaviewer.engine.core;

/**
 * 表示モード<br>
 */
public enum ViewMode {

    /** 視線誘導 */
    EYE_TRACE,

    /** ページ */
    PAGE,

    /** 縦スクロール */
    VERTICAL

}
