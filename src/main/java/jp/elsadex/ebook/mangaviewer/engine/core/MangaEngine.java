package jp.elsadex.ebook.mangaviewer.engine.core;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Engine controlling the loading and navigation of a book.
 *
 * Navigation starts once all conditions checked by {checkSetup} are met
 * and the book content has been loaded.
 */
public final class MangaEngine {

    PageNavigator navigator;

    MangaImageView imageView;

    String bookPath;

    BookStore bookSession;

    private ImageSource imageSource;

    PageList pageList;

    CutList cutFactory;

    ArrayList cutSets;

    private GTMangaFrameLayout frameLayout;

    Handler eventHandler;

    private EngineMessageHandler messageHandler;

    private int readingDirection;

    PageCache viewUpdater;

    boolean navigationRequested;

    /**
     * True if the frame layout is set
     */
    private boolean frameLayoutSet;

    /**
     * True if the reading direction is set
     */
    private boolean sizeReady;

    /**
     * True if content management initialization done (book list)
     */
    boolean contentLoaded;

    /**
    * True if internal system initialization done
    */
    boolean ready;

    public MangaEngine(Context context, ImageSource imageSource) {
        this.frameLayout = null;

        this.bookSession = new BookStore(context);
        this.bookSession.setListener(new PageTurnHelper(this));
        this.bookPath = null;

        this.pageList = null;
        this.cutFactory = new CutList();

        this.imageSource = imageSource;
        this.readingDirection = 0;

        this.navigator = null;
        this.imageView = null;
        this.eventHandler = null;
        this.messageHandler = new EngineMessageHandler(this);
        this.viewUpdater = new PageCache(this.imageSource);

        this.navigationRequested = false;
        this.frameLayoutSet = false;
        this.sizeReady = false;
        this.contentLoaded = false;
        this.ready = false;
    }

    /**
     * Gets engine setup and loading status
     *
     * @return the status
     */
    final int getSetupStatus() {
        // Adds 16 to the checkSetup bits while content is not loaded, so 0 means fully ready.
        int retValue = this.checkSetup();
        if (!this.contentLoaded) {
            retValue += 16;
        }
        return retValue;
    }

    /**
     * Redraws the image view after a new layout of the frame.
     */
    final void refreshFrame() {
        this.imageView.invalidate();
    }

    /**
     * Puts the cut set whose targets hold "default" into cutFactory, or the first cut set when
     * none does.
     */
    final void updateCut() {
        for (Object element : this.cutSets) {
            CutList cutList = (CutList) element;
            if (Arrays.asList(cutList.getTitle().split(" ")).contains("default")) {
                this.cutFactory.copyFrom(cutList);
                return;
            }
        }
        if (!this.cutSets.isEmpty()) {
            this.cutFactory.copyFrom((CutList) this.cutSets.get(0));
        }
    }

    /**
     * Resume navigation of the engine. Initialize
     * reader orientation, view mode and page position.
     */
    final void startNavigation() {
        // The view state is modified in place, and it is the same object the navigator holds.
        PagePosition startState = this.navigator.getViewState();

        imageView.finishEffect();
        int retValue = this.checkSetup();
        if (retValue != 0) {
            // Thrown even after the view is reset by finishEffect(), so callers should check getSetupStatus
            // first.
            throw new EngineException(String.format(
                    "Engine setup not yet finished, checkSetup() value is %d", Integer
                    .valueOf(retValue)));
        }

        // View mode for target page
        if (this.pageList.getPageById(startState.getPageId()).isCover()
                || this.pageList.getPageById(startState.getPageId()).isColophon()) {
            // Constraint: View modes for the cover and colophon pages
            if (startState.getMode() == ViewMode.EYE_TRACE) {
                startState.setMode(ViewMode.PAGE);
                startState.setCutId(0);
            }
        }

        // Constraint: Initial view modes and pos for vertical writing
        if (this.readingDirection == 2) {
            // initial pos check
            if (startState.getMode() != ViewMode.VERTICAL) {
                startState.setMode(ViewMode.VERTICAL);
                startState.setCutId(0);
            }
        } else {
            if (startState.getMode() == ViewMode.VERTICAL) {
                startState.setMode(ViewMode.PAGE);
                startState.setCutId(0);
            }
        }

        // Constraint: EYE_TRACE mode page specification
        if (startState.getMode() == ViewMode.PAGE) {
            if (startState.getCutId() != 0) {
                // fix index
                startState.setCutId(0);
            }
        } else if (startState.getMode() == ViewMode.EYE_TRACE) {
            CutFrame viewCut = this.cutFactory.getCutAt(
                    startState);
            // EYE_TRACE takes its page from the cut that was found, so the page id always
            // matches the cut.
            if (startState.getPageId() != viewCut.getPageId()) {
                startState.setPageId(viewCut.getPageId());
            }
        } else {
            // Constraint: Cut index specification for vertical & normal modes
            int cutIndex = startState.getCutId();
            int pageHeight = this.pageList.getPageById(startState.getPageId()).getHeight();
            int cutHeight = this.pageList.buildCut(startState.getPageId(),
                    cutIndex, ViewMode.VERTICAL, imageView.getViewWidth(),
                    imageView.getViewHeight()).getHeight();

            // A cut index outside 0 to the last cut of the page resets to the top.
            if (cutIndex < 0 || cutIndex > this.pageList.lastCutIndex(cutHeight, pageHeight)) {
                startState.setCutId(0);
            }
        }

        // Message 10001 is posted with a delay so it arrives after the START action below.
        messageHandler.sendEmptyMessageDelayed(10001, 50L);
        this.navigator.setViewState(startState);

        imageView.attach();

        // Request first execution through engine and update navigation status
        this.navigator.handleAction(null,
                PageAction.START);
    }

    /**
     * Gets a reference to the instance of {BookStore} holding current book data.
     * @return BookStore book data.
     */
    public final BookStore getBookSession() {
        return this.bookSession;
    }

    /**
     * Sets the loading view layout
     * @param loadingViewId the resource id of view layout to be set
     */
    public final void setLoadingViewLayout(int loadingViewId) {
        try {
            this.frameLayout.setOverlayLayout(loadingViewId);
        } catch (NullPointerException e) {
            throw new EngineException("MangaFrameLayout not set. Call " +
                    "setLoadingViewLayout after calling setGTMangaFrameLayout.");
        }
    }

    /**
     * Requests engine to start reading from starting point specified.
     *
     * @param index page number (starting from 1) where reading starts
     * @param mode initial view mode to be used.
     */
    public final void openPage(int index, ViewMode mode) {
        this.navigationRequested = true;

        // index is 1-based; an out-of-range index falls back to the first page.
        int pageId = this.pageList.getPageIdAt(index);

        PagePosition startState = this.navigator.getViewState();
        if (pageId < 0) {
            pageId = this.pageList.getPageIdAt(1);
        }
        startState.setPageId(pageId);
        startState.setMode(mode);

        if (mode == ViewMode.PAGE) {
            startState.setCutId(0);
        } else if (mode == ViewMode.VERTICAL) {
            startState.setCutId(0);
        } else if (mode == ViewMode.EYE_TRACE) {
            // EYE_TRACE starts at the first cut of the page.
            startState.setCutId(this.cutFactory
                    .getCutByPageId(startState.getPageId()).getCutIndex());
        }

        this.navigator.setViewState(startState);
        int status = this.getSetupStatus();
        // Navigation starts now only if setup is complete; otherwise setReadingDirection starts it
        // later.
        if (status == 0) {
            this.startNavigation();
        }
    }

    /**
     * Sets the hander for event notification
     * @param handler to be used for event notification
     */
    public final void setEventHandler(Handler handler) {
        this.eventHandler = handler;
    }

    /**
     * Sets the {GTMangaFrameLayout} to be used by the engine
     * @param layout GTMangaFrameLayout to be used.
     */
    public final void setFrameLayout(GTMangaFrameLayout layout) {
        this.frameLayout = layout;
        // This must come before any other call, since openPage, resumeView and setReadingDirection
        // all use navigator and imageView.
        this.imageView = this.frameLayout.getImageView();
        this.imageView.setBitmapLoader(this.viewUpdater);
        this.imageView.setMessageHandler(this.messageHandler);
        this.navigator = new PageNavigator(this.imageView);
        this.navigator.setHandler(this.messageHandler);
        this.frameLayout.setGestureHandler(this.navigator);
        this.frameLayoutSet = true;
    }

    /**
     * Sets the swipe detector to be used
     * @param listener SwipeDetector to be used.
     */
    public final void setFrameListener(SwipeDetector listener) {
        this.frameLayout.setGestureMapper(listener);
    }

    /**
     * Construct and return an error signature that represents the status of the engine.
     * @return status of input readiness flags.
     */
    public final int checkSetup() {
        int value = 0;
        if (!this.frameLayoutSet) {
            value = value + 1;
        }
        if (!this.ready) {
            value = value + 2;
        }
        if (!this.bookSession.isStorageNameSet()) {
            value = value + 4;
        }
        if (!this.sizeReady) {
            value = value + 8;
        }
        return value;
    }

    /**
     * Sets the reading direction and finalises engine setup status.
     * @param readingDirection reading direction
     */
    public final void setReadingDirection(int readingDirection) {
        // The view stays hidden until the delayed 10001 message is handled.
        this.imageView.setVisibility(View.INVISIBLE);
        this.messageHandler.sendEmptyMessageDelayed(10001, 200L);
        this.readingDirection = readingDirection;
        this.navigator.setPhase(this.readingDirection);
        this.sizeReady = true;
        int status = getSetupStatus();
        // Navigation starts here only if a page was requested earlier through openPage or
        // resumeView.
        if (status == 0 && this.navigationRequested) {
            this.startNavigation();
        }
    }

    /**
     * Resumes navigation of the engine from previous state
     */
    public final void resumeView() {
        this.navigationRequested = true;
        PagePosition startState = this.navigator.getViewState();
        // If the view has nothing showing, position comes from the saved reading point, or else
        // from page 1 in PAGE mode.
        if (!this.imageView.isAttached()) {
            startState = this.bookSession.loadReadingPoint();
            if (startState == null) {
                startState = new PagePosition();
                startState.setName(this.bookPath);
                startState.setPageId(this.pageList.getPageIdAt(1));
                startState.setCutId(0);
                startState.setMode(ViewMode.PAGE);
            }
        }
        this.navigator.setViewState(startState);
        int status = this.getSetupStatus();
        if (status == 0) {
            this.startNavigation();
        }
    }

    /**
     * Indicates if the value of page position changes.
     * @return status of page transition.
     */
    public final boolean isPageTransitioning() {
        return this.imageView.isDrawing();
    }

    /**
     * Gets a hard copy of the view state of the engine's current
     * reading position.
     * @return a hard copy of the current position.
     */
    public final PagePosition copyViewState() {
        PagePosition copiedState = new PagePosition();
        copiedState.copyFrom(this.navigator.getViewState());
        return copiedState;
    }

    /**
     * Gets the total page count of the book being read.
     * @return total page count.
     */
    public final int getPageCount() {
        return this.pageList.getPageCount();
    }

    /**
     * Gets the current page number being read.
     * @return page number, starting from 1.
     */
    public final int getCurrentPageOrdinal() {
        return this.pageList.getPageOrdinal(this.navigator.getViewState().getPageId());
    }

    /**
     * Clear operational flags in order to wait for
     * the next request from the user to start reading book.
     */
    public final void reset() {
        this.imageView.finishEffect();
        this.imageView.detach();
        this.viewUpdater.clear();

        // Reset on next startup
        this.sizeReady = false;

        // Save the state
        this.bookSession.saveReadingPoint(this.navigator.getViewState());

        // Operational flags
        this.navigationRequested = false;
    }

    /**
     * Gets an identifier of the type of scroll move performed.
     * @return result code.
     */
    public final int getMoveTypeCode() {
        ScrollState viewScroll = this.imageView.getState();
        // 1 means a move within the same page, 2 means a move to a different page, 0 means
        // anything else.
        return (viewScroll == ScrollState.MOVE_IN_SAME_P) ? 1
                : (viewScroll == ScrollState.MOVE_TO_DIFF_P) ? 2 : 0;
    }

    /**
     * Determines if the current page is the cover.
     * @return true if the current page is the cover, otherwise false.
     */
    public final boolean isCurrentPageCover() {
        return this.pageList.getPageById(this.navigator.getViewState().getPageId())
                .isCover();
    }

    /**
     * Determines if the current page is the colophon.
     * @return true if the current page is the colophon, otherwise false.
     */
    public final boolean isCurrentPageColophon() {
        return this.pageList.getPageById(navigator.getViewState().getPageId())
                .isColophon();
    }

}
