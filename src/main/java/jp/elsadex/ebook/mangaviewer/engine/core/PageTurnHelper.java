package jp.elsadex.ebook.mangaviewer.engine.core;

/**
 * ブックセッションの内容をエンジンの各部品に反映する
 *
 */
public final class PageTurnHelper {

    private MangaEngine engine;

    PageTurnHelper(MangaEngine engine) {
        this.engine = engine;
    }

    /**
     * ブックセッションから書籍のパスと設定を取得してビューに反映する
     */
    final protected void refreshViews() {

        // The book path is stored on the engine first so that the view updater below receives the
        // value just read from the session.
        engine.bookPath = engine.bookSession.getBookId();
        engine.imageView.setReversed(this.engine.bookSession.isLeftToRight());
        engine.viewUpdater.setCurrentPath(this.engine.bookPath);
        engine.viewUpdater.setPageMap(this.engine.bookSession.getItemsById());
        // The book's content now reaches the engine, so navigation may start once setup is done.
        engine.contentLoaded = true;
    }

    /**
     * カット情報を読み込み、表示の準備を完了する
     */
    final protected void beginPageTurn() {

        // The cut sets must be loaded before updateCut runs, and the page list must be set
        // before the navigator is reset to the default position.
        engine.cutSets = engine.bookSession.getCutSets();
        engine.updateCut();
        engine.pageList = engine.bookSession.getPages();
        engine.imageView.setPageProvider(engine.pageList);
        engine.navigator.initialize(engine.pageList, engine.cutFactory);
        engine.navigator.setViewState(new PagePosition());
        // The engine is marked ready only after every view and the navigator hold the new page
        // list.
        engine.ready = true;
    }

    /**
     * 準備完了状態を解除する
     */
    final protected void endPageTurn() {
        engine.ready = false;
    }
}
