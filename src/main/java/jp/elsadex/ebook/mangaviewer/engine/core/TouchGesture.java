package jp.elsadex.ebook.mangaviewer.engine.core;

/**
 * ユーザーのタッチ操作の種類を定義している列挙型
 *
 */
public enum TouchGesture {

    /**
     * タップ
     */
    TAP,
    /**
     * フリング
     */
    FLING,

    /**
     * スクロール
     */
    SCROLL,

    /**
     * ロングタップ
     */
    LONGTAP,

    /**
     * NONE
     */
    NONE

}
