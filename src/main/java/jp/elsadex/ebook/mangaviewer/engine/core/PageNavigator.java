/*
 * Turns navigation actions into cut frames for the image view and animates them, keeping the
 * shared view state in step. handleAction picks cuts from the CutList in EYE_TRACE mode, or builds
 * them from the PageList in PAGE and VERTICAL modes. It records the target's page id and cut index
 * in viewState, then starts a transition on the view. setViewState and initialize must have
 * supplied the state, page list and cut list before any action, since the action code dereferences
 * them. Status reaches the handler as message 101 on a page change, 102 at either end of the book
 * and 103 on a mode switch.
 */
package jp.elsadex.ebook.mangaviewer.engine.core;

import android.os.Handler;
import android.os.Message;

import jp.elsadex.ebook.mangaviewer.engine.core.animation.EffectType;

/**
 * Page flipping and transition are handled inside this class.
 *
 * @hide
 */
public final class PageNavigator {

    private PageList pageList;

    private CutList cutFactory;

    private MangaImageView imageView;

    /**
     * Reading direction passed in by the engine; only the value 1 turns vertical scrolling off in
     * sendSecondaryMessage.
     */
    private int phase;

    /**
     * May stay null; every message send below checks it first.
     */
    private Handler handler;

    /**
     * Shared with the engine: navigation writes the new page id, cut index and mode straight
     * into this object.
     */
    private PagePosition viewState;

    /**
     * Only the view is set here; the page list, cut list, handler and view state stay null until
     * their setters run.
     */
    protected PageNavigator(MangaImageView view) {
        this.imageView = view;
    }

    protected final PagePosition getViewState() {
        return this.viewState;
    }

    protected final void setPhase(int phase) {
        this.phase = phase;
    }

    protected final void setHandler(Handler handler) {
        this.handler = handler;
    }

    protected final void initialize(PageList pages, CutList cuts) {
        this.pageList = pages;
        this.cutFactory = cuts;
    }

    protected final void setViewState(PagePosition viewState) {
        this.viewState = viewState;
    }

    /**
     * Handle animated transitions for current page
     */
    private boolean refreshCurrent(Offset pagePos) {
        CutFrame currCut = imageView.getCut();
        CutFrame cutToDraw;
        PageTransition softInfo;

        // Replays the current cut instead of moving. In EYE_TRACE the cut is looked up again by
        // its index with a UNI_SCROLL transition. Otherwise PageList rebuilds it, and the
        // transition uses the effect that rebuild assigns. The swipe offset and view scale seed
        // the transition's starting offset.
        if (viewState.getMode() == ViewMode.EYE_TRACE) {
            cutToDraw = this.cutFactory.getCutById(currCut.getCutIndex());
            softInfo = CutList.createTransition(EffectType.UNI_SCROLL);
        } else {
            cutToDraw = this.pageList.buildCurrentCut(currCut, viewState.getMode());
            softInfo = CutList.createTransition(cutToDraw.getEffect());
        }

        softInfo.setOffsetFrom(pagePos, imageView.getScale());
        imageView.startEffect(cutToDraw, softInfo);
        return true;
    }

    /**
     * Called when entering EYE_TRACE: it enables vertical scrolling and reports mode 1 as message
     * 103. handleMessage runs the handler directly on this thread instead of queuing, unlike the
     * 101 and 102 notices.
     */
    private void sendPrimaryMessage() {
        imageView.setVerticalScroll(true);
        Message msg = Message.obtain();
        msg.what = 103;
        msg.arg1 = 1;
        if (this.handler != null) {
            this.handler.handleMessage(msg);
        }
    }

    /**
     * Called when entering PAGE or VERTICAL: vertical scrolling is off only when phase is 1, and
     * message 103 reports mode 2, also delivered synchronously.
     */
    private void sendSecondaryMessage() {
        if (this.phase == 1) {
            imageView.setVerticalScroll(false);
        } else {
            imageView.setVerticalScroll(true);
        }
        Message msg = Message.obtain();
        msg.what = 103;
        msg.arg1 = 2;
        if (this.handler != null) {
            this.handler.handleMessage(msg);
        }
    }

    /**
     * Performs a step in page navigation
     *
     * @param offsetFromStart
     *            offset of an ongoing swipe, or null if there is none.
     * @param action
     *            the navigation action to perform.
     * @return true when an action is performed, false otherwise.
     */
    protected final boolean handleAction(Offset offsetFromStart, PageAction action)
    {
        boolean success = false;

        // Handle normal operation - animate transitions between cut frames
        // That is, pick a cut frame to display and build a single animation
        switch (action) {
        case START:
        {
            // START builds its cut from viewState alone and never reads the view's current cut, so
            // it works before anything has been drawn.
            CutFrame startCut;

            // Determine offset / start position
            // Requires :
            // pageId, viewState.cutIndex, viewState.mode
            // - Offset pos, MangaImageView offsets
            if (this.viewState.getMode() == ViewMode.EYE_TRACE) {
                startCut = this.cutFactory.getCutAt(viewState);
                // The stored cut position may match no cut in the list. Falling back to the page's
                // cut keeps EYE_TRACE on the requested page.
                if (startCut == null) {
                    // Pointed cut not found
                    startCut = this.cutFactory
                            .getCutByPageId(viewState.getPageId());
                }
                sendPrimaryMessage();
            } else {
                startCut = this.pageList.buildCut(viewState.getPageId(),
                        viewState.getCutId(), viewState.getMode(),
                        this.imageView.getViewWidth(), this.imageView.getViewHeight());
                sendSecondaryMessage();
            }

            // START always fades in, whatever effect the cut carries.
            this.imageView.startEffect(startCut,
                    CutList.createTransition(EffectType.FADE));
            success = true;
            break;
        }

        case NEXT:
            {
                // The cut now on screen. Its effect, set by buildNextCut or by the ZOOM step
                // below, chooses the NEXT transition.
                CutFrame currCut = this.imageView.getCut();
                CutFrame nextCut = null;

                if (this.viewState.getMode() == ViewMode.EYE_TRACE) {
                    nextCut = this.cutFactory.getNextCut(currCut);
                    if (nextCut != null) {
                        PageInfo targetPage = this.pageList.getPageById(nextCut.getPageId());
                        // EYE_TRACE crosses into PAGE mode only when the target page is neither
                        // the cover nor the colophon; otherwise the cut-by-cut frame is kept.
                        if (!isInnerPage(targetPage)) {
                            // Get corresponding cut frame in page mode, next page.
                            this.viewState.setMode(ViewMode.PAGE);
                            // Here the target is the cover or colophon, so the mode is already
                            // PAGE. ZOOM on the outgoing cut picks the transition, and the target
                            // is rebuilt as the whole page at cut 0.
                            currCut.setEffect(EffectType.ZOOM);
                            this.sendSecondaryMessage();
                            nextCut = this.pageList.buildCut(nextCut.getPageId(), 0,
                                    this.viewState.getMode(), this.imageView.getViewWidth(),
                                    this.imageView.getViewHeight());
                        }
                    }
                } else {
                    // PageList returns null past the last page and marks currCut with a horizontal
                    // or vertical scroll effect.
                    nextCut = this.pageList.buildNextCut(currCut, this.viewState.getMode());
                }

                // At the end of the book, message 102 with arg1 2 reports it and the current cut
                // is replayed, so viewState is left unchanged.
                if (nextCut == null) {
                    // Message
                    Message msg = Message.obtain();
                    msg.what = 102;
                    msg.arg1 = 2;
                    if (this.handler != null) {
                        this.handler.sendMessage(msg);
                    }
                    success = this.refreshCurrent(offsetFromStart);
                    break;
                }
                // viewState names the target before the animation starts, so it already holds the
                // new position while the view is still drawing.
                this.viewState.setPageId(nextCut.getPageId());
                this.viewState.setCutId(nextCut.getCutIndex());

                PageTransition softInfo = CutList.createTransition(currCut.getEffect());
                softInfo.setOffsetFrom(offsetFromStart, this.imageView.getScale());
                // Only a page change shifts the animation by a whole page width; the sign follows
                // reading direction (isReversed()). For example, a 1000-wide page gives a shift of 1000 or
                // -1000.
                if (currCut.getPageId() != nextCut.getPageId()) {
                    if (imageView.isReversed()) {
                        softInfo.shift = this.pageList.getPageById(currCut.getPageId()).getWidth();
                    } else {
                        softInfo.shift = -this.pageList.getPageById(nextCut.getPageId()).getWidth();
                    }

                    // Message
                    Message msg = Message.obtain();
                    // Message 101 with arg1 1 marks a forward page change; steps between cuts of
                    // one page send nothing.
                    msg.what = 101;
                    msg.arg1 = 1;
                    if (this.handler != null) {
                        this.handler.sendMessage(msg);
                    }
                }

                this.imageView.startEffect(nextCut, softInfo);
                success = true;
                break;
            }

        case PREV:
            {
                // Mirrors NEXT, except that the transition effect is read from prevCut rather than
                // from the cut on screen.
                CutFrame currCut = this.imageView.getCut();
                CutFrame prevCut = null;

                if (this.viewState.getMode() == ViewMode.EYE_TRACE) {
                    prevCut = this.cutFactory.getPreviousCut(currCut);
                    if (prevCut != null) {
                        PageInfo targetPage = this.pageList.getPageById(prevCut.getPageId());
                        if (!isInnerPage(targetPage)) {
                            // Get corresponding cut frame in page mode
                            this.viewState.setMode(ViewMode.PAGE);
                            this.sendSecondaryMessage();
                            prevCut = this.pageList.buildCut(prevCut.getPageId(), 0,
                                    this.viewState.getMode(), this.imageView.getViewWidth(),
                                    this.imageView.getViewHeight());
                            // ZOOM goes on the freshly built frame, because PREV reads the
                            // transition effect from prevCut.
                            prevCut.setEffect(EffectType.ZOOM);
                        }
                    }
                } else {
                    // buildPrevCut returns null before the first page and sets its scroll effect
                    // on the returned frame.
                    prevCut = this.pageList.buildPrevCut(currCut, this.viewState.getMode());
                }

                // At the start of the book, message 102 with arg1 1 reports it and the current cut
                // is replayed.
                if (prevCut == null) {
                    // Message
                    Message msg = Message.obtain();
                    msg.what = 102;
                    msg.arg1 = 1;
                    if (this.handler != null) {
                        this.handler.sendMessage(msg);
                    }
                    success = refreshCurrent(offsetFromStart);
                    break;
                }
                this.viewState.setPageId(prevCut.getPageId());
                this.viewState.setCutId(prevCut.getCutIndex());

                PageTransition softInfo = CutList.createTransition(prevCut.getEffect());
                softInfo.setOffsetFrom(offsetFromStart, this.imageView.getScale());
                // The signs mirror NEXT. When not reversed, the shift is the current page's width,
                // e.g. 1000 for a 1000-wide page. When reversed, it is minus the previous page's
                // width.
                if (prevCut.getPageId() != currCut.getPageId()) {
                    if (imageView.isReversed()) {
                        softInfo.shift = -this.pageList.getPageById(prevCut.getPageId()).getWidth();
                    } else {
                        softInfo.shift = this.pageList.getPageById(currCut.getPageId()).getWidth();
                    }

                    // Message
                    Message msg = Message.obtain();
                    msg.what = 101;
                    // arg1 -1 marks a backward page change.
                    msg.arg1 = -1;
                    if (this.handler != null) {
                        this.handler.sendMessage(msg);
                    }
                }

                this.imageView.startEffect(prevCut, softInfo);
                success = true;
                break;
            }

        // Replays the current cut in place without changing position, using the swipe offset as
        // the start.
        case PROP:
            success = refreshCurrent(offsetFromStart);
            break;

        // Toggles between EYE_TRACE and PAGE; VERTICAL never switches and returns false.
        case SWITCH:
            if (this.viewState.getMode() == ViewMode.VERTICAL) {
                break;
            }
            if (this.viewState.getMode() == ViewMode.EYE_TRACE) {
                this.viewState.setMode(ViewMode.PAGE);
                this.sendSecondaryMessage();
                // Leaving EYE_TRACE shows the whole current page at cut 0 with a fade.
                CutFrame viewCut = this.pageList.buildCut(this.viewState.getPageId(),
                        0, this.viewState.getMode(), this.imageView.getViewWidth(), this.imageView.getViewHeight());
                this.viewState.setPageId(viewCut.getPageId());
                this.viewState.setCutId(viewCut.getCutIndex());
                PageTransition softInfo = CutList.createTransition(EffectType.FADE);
                this.imageView.startEffect(viewCut, softInfo);
                success = true;
            } else {
                PageInfo currPage = this.pageList.getPageById(this.viewState.getPageId());
                // Entering EYE_TRACE is refused on the cover and colophon, which returns false
                // with no change.
                if (isInnerPage(currPage)) {
                    this.viewState.setMode(ViewMode.EYE_TRACE);
                    this.sendPrimaryMessage();
                    // Starts at the cut list's cut for this page, and viewState takes that cut's
                    // page id and index.
                    CutFrame viewCut = this.cutFactory
                            .getCutByPageId(this.viewState.getPageId());
                    this.viewState.setPageId(viewCut.getPageId());
                    this.viewState.setCutId(viewCut.getCutIndex());
                    PageTransition softInfo = CutList.createTransition(EffectType.FADE);
                    this.imageView.startEffect(viewCut, softInfo);
                    success = true;
                }
            }
            break;

        // Any other action does nothing and returns false.
        default:
            success = false;
        }

        return success;
    }

    /**
     * True when the page is neither the cover nor the colophon; the code checks this value
     * wherever it switches between EYE_TRACE and PAGE.
     */
    private static boolean isInnerPage(PageInfo targetPage) {
        // Needs a non-null page; getPageById returns null for an unknown id.
        return !targetPage.isCover() && !targetPage.isColophon();
    }
}
