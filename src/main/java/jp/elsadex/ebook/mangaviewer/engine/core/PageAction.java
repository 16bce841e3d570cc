package jp.elsadex.ebook.mangaviewer.engine.core;

/**
 * ユーザージェスチャーの種類を弁別する列挙型
 */
public enum PageAction {
    /**
     * Start: 開始<br>
     */
    START,

    /**
     * Next: ユーザージェスチャーが次ページへの遷移を意味する<br>
     */
    NEXT,

    /**
     * Prev: ユーザージェスチャーが前ページへの遷移を意味する<br>
     */
    PREV,

    /**
     * Prop: ユーザージェスチャーがページ遷移以外のコマンドを意味する<br>
     */
    PROP,

    /**
     * SWITCH: 切り替え<br>
     */
    SWITCH,

    /**
     * Scroll: スクロール<br>
     */
    SCROLL,

    /**
     * NONE: ユーザージェスチャーをアクションに対応づけない<br>
     */
    NONE
}
