package jp.elsadex.ebook.mangaviewer.engine.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import jp.elsadex.ebook.mangaviewer.engine.core.animation.EffectType;

/**
 * Stores a list of pages.
 *
 * @hide
 */
public final class PageList {

    /**
     * page info list
     */
    private ArrayList pages;

    /**
     * Maps a page ID to its index in pages once sorted; it is null until setPages is called.
     */
    private HashMap pageIndexMap;

    /**
     * virtual pagination margin
     */
    private int spacing;

    protected PageList() {
        this.pages = null;
        // Each virtual page in vertical scroll overlaps the previous one by this many pixels.
        this.spacing = 40;
    }

    private static void clampToHeight(CutFrame cut, int maxHeight) {
        // Impossible cut frame height
        if (cut.getHeight() > maxHeight) {
            cut.setHeight(maxHeight);
        }
    }

    /*
     * Gets the top offset of a cut within a page. Virtual page is used in
     * vertical scroll mode.
     */
    private int computeSpan(int cutHeight, int cutIndex) {
        return (cutIndex * pageExtent(cutHeight));
    }

    private int pageExtent(int cutHeight) {
        // If the cut is no taller than the spacing, the step drops to 75% of the cut height so it
        // stays positive. For example, 800 gives 760, while 30 gives 22.
        int calcHeight = (cutHeight - this.spacing);
        return (calcHeight <= 0 ? (int) (cutHeight * 0.75F) : calcHeight);
    }

    /*
     * Gets the index of the last cut that fits a page of the given height. (reverse of
     * computeSpan())
     */
    protected final int lastCutIndex(int cutHeight, int pageHeight) {
        // This is the last cut index, rounded up so the final cut reaches the bottom. With cut
        // 800, page 2000 and step 760: 1200/760 is 1, with a remainder of 440, so the result is 2.
        int idx = (pageHeight - cutHeight) / pageExtent(cutHeight);
        return (((pageHeight - cutHeight) - (pageExtent(cutHeight) * idx)) > 0) ? idx + 1 : idx;
    }

    /**
     * Sets the sequential contents and indexes
     *
     * @param pageList
     *            ArrayList
     * @return 0 on success, 104 if a page ID is duplicated
     */
    protected final int setPages(ArrayList pageList) {
        // Sorting changes the caller's list in place and then keeps it; indexes follow page ID
        // order.
        Collections.sort(pageList, new PageIdComparator());

        this.pages = pageList;
        int pageCount = this.pages.size();
        this.pageIndexMap = new HashMap(pageCount);
        for (int i = 0; i < pageCount; i++) {
            int pageId = ((PageInfo) this.pages.get(i)).getPageId();
            if (this.pageIndexMap.containsKey(pageId)) {
                // On a duplicate this returns early, so the map only covers the pages before it,
                // but pages already holds the full list.
                return 104;
            }
            this.pageIndexMap.put(((PageInfo) this.pages.get(i)).getPageId(), i);
        }

        return 0;
    }

    /**
     * Gets the sequential contents
     *
     * @return page list
     */
    protected final ArrayList getPages() {
        return this.pages;
    }

    /**
     * Get PageInfo by specifying the page number.
     *
     * @param pageId
     *            page ID whose metadata is required returns PageInfo object.
     * @return PageInfo the metadata object, or null if not found
     */
    protected final PageInfo getPageById(int pageId) {
        // Returns null for an unknown ID; callers that follow with getWidth or isCover will
        // throw.
        return (this.pageIndexMap.containsKey(pageId)) ? (PageInfo) this.pages.get(((Integer) this.pageIndexMap
                .get(pageId)).intValue()) : null;
    }

    /**
     * Creates a cut frame object with the specified pageId, cutIndex, view
     * mode, viewWidth, and viewHeight
     *
     * @param pageId identifier for new page frame.
     * @param cutIndex number of the cut frame.
     * @param vm ViewMode.PAGE or ViewMode.VERTICAL.
     * @param viewWidth width of the view.
     * @param viewHeight height of the view.
     * @return CutFrame created page frame.
     */
    protected final CutFrame buildCut(int pageId, int cutIndex, ViewMode vm, int viewWidth,
            int viewHeight) {
        CutFrame newCut = new CutFrame();
        PageInfo meta = getPageById(pageId);

        newCut.setPageId(pageId);
        newCut.setTop(0);
        newCut.setLeft(0);
        newCut.setWidth(meta.getWidth());

        if (vm == ViewMode.PAGE) {
            newCut.setCutIndex(0);
            newCut.setHeight(meta.getHeight());
        } else {
            // Cut height matches the view's aspect ratio at the page width. A 1000-wide page in a
            // 1080x1920 view gives a height of 1777.
            float ratio = (float) viewHeight / (float) viewWidth;
            int defaultCutHeight = (int) (meta.getWidth() * ratio);

            newCut.setCutIndex(cutIndex);
            newCut.setHeight(defaultCutHeight);
            newCut.setTop(computeSpan(defaultCutHeight, cutIndex));

            // A later cut that would run past the page is pinned to the bottom edge instead.
            if ((cutIndex > 0) && (newCut.getBottom() > meta.getHeight())) {
                newCut.setTop(meta.getHeight() - defaultCutHeight);
            }

            clampToHeight(newCut, meta.getHeight());
        }

        return newCut;
    }

    /**
     * Builds the next cut frame, to be displayed
     *
     * @param afterCut
     *            CutFrame after which to retrieve the next cut.
     * @param vm
     *            ViewMode.PAGE or ViewMode.VERTICAL.
     * @return CutFrame the next cut frame.
     */
    protected final CutFrame buildNextCut(CutFrame afterCut, ViewMode vm) {
        PageInfo currentPage = getPageById(afterCut.getPageId());
        PageInfo nextPage = getNextPage(afterCut.getPageId());

        CutFrame nextCut = null;

        if (vm == ViewMode.PAGE) {
            if (nextPage == null) {
                nextCut = null;
            } else {
                nextCut = new CutFrame(nextPage.getPageId(), nextPage.getWidth(),
                        nextPage.getHeight(), null);
                // The effect is placed on afterCut, since the navigator animates NEXT using the
                // outgoing cut's effect.
                afterCut.setEffect(EffectType.ACC_HORIZ_SCROLL);
            }
        } else {
            // Vertical mode
            nextCut = new CutFrame();
            nextCut.setLeft(0);
            afterCut.setEffect(EffectType.ACC_SCROLL);

            // A further cut exists on this page only while the current cut stops above the page
            // bottom.
            if ((pageExtent(afterCut.getHeight()) * afterCut.getCutIndex()) + afterCut.getHeight()
                    < currentPage.getHeight()) {
                nextCut.setPageId(currentPage.getPageId());
                nextCut.setCutIndex(afterCut.getCutIndex() + 1);
                nextCut.setTop(computeSpan(afterCut.getHeight(), nextCut.getCutIndex()));
                nextCut.setWidth(afterCut.getWidth());
                nextCut.setHeight(afterCut.getHeight());
                if (nextCut.getBottom() > currentPage.getHeight()) {
                    nextCut.setTop(currentPage.getHeight() - nextCut.getHeight());
                }
            } else {
                if (nextPage == null) {
                    nextCut = null;
                } else {
                    nextCut.setPageId(nextPage.getPageId());
                    nextCut.setCutIndex(0);
                    nextCut.setTop(0);
                    nextCut.setWidth(nextPage.getWidth());
                    // The cut height is scaled by the ratio of the page widths so the view's
                    // aspect ratio stays the same across pages of different widths.
                    nextCut.setHeight((int) (afterCut.getHeight()
                            * ((float) nextPage.getWidth() / (float) currentPage.getWidth())));
                    // Impossible cut frame height
                    clampToHeight(nextCut, nextPage.getHeight());
                }
            }
        }

        return nextCut;
    }

    /**
     * Gets the number of pages within the page list
     * @return page count
     */
    protected final int getPageCount() {
        return this.pages.size();
    }

    /**
     * Retrieves a page object based on a given page identifier.
     *
     * @param pageId identifier of page after which the next page is desired.
     * @return PageInfo information object for the specified page's next page.
     */
    protected final PageInfo getNextPage(int pageId) {
        Integer pageIdx = (Integer) this.pageIndexMap.get(pageId);
        return (pageIdx != null && (pageIdx.intValue() + 1) < this.pages.size()) ? (PageInfo) this.pages
                .get(pageIdx.intValue() + 1) : null;
    }

    /**
     * Builds the previous page cut, to be displayed.
     *
     * @param beforeCut
     *            CutFrame to get the previous frame for.
     * @param cutMode
     *            ViewMode.PAGE or ViewMode.VERTICAL.
     * @return CutFrame the previous page cut.
     */
    protected final CutFrame buildPrevCut(CutFrame beforeCut, ViewMode cutMode) {
        PageInfo currentPage = getPageById(beforeCut.getPageId());
        PageInfo previousPage = getPrevPage(beforeCut.getPageId());

        CutFrame prevCut = null;

        if (cutMode == ViewMode.PAGE) {
            if (previousPage == null) {
                prevCut = null;
            } else {
                prevCut = new CutFrame(previousPage.getPageId(), previousPage.getWidth(),
                        previousPage.getHeight(), EffectType.FADE);
                prevCut.setEffect(EffectType.ACC_HORIZ_SCROLL);
            }
        } else {
            // Vertical mode
            prevCut = new CutFrame();
            prevCut.setLeft(0);
            prevCut.setEffect(EffectType.ACC_SCROLL);

            if (beforeCut.getCutIndex() > 0) {
                prevCut.setPageId(currentPage.getPageId());
                prevCut.setCutIndex(beforeCut.getCutIndex() - 1);
                prevCut.setTop(computeSpan(beforeCut.getHeight(), prevCut.getCutIndex()));
                prevCut.setWidth(beforeCut.getWidth());
                prevCut.setHeight(beforeCut.getHeight());
            } else {
                if (previousPage == null) {
                    prevCut = null;
                } else {
                    prevCut.setPageId(previousPage.getPageId());
                    prevCut.setWidth(previousPage.getWidth());
                    prevCut.setHeight((int) (beforeCut.getHeight()
                            * ((float) previousPage.getWidth() / (float) currentPage.getWidth())));
                    // Entering the previous page goes to its last cut, pinned to the bottom of
                    // that page.
                    int cutIndex = lastCutIndex(prevCut.getHeight(), previousPage.getHeight());
                    prevCut.setCutIndex(cutIndex);
                    if (cutIndex > 0) {
                        prevCut.setTop(previousPage.getHeight() - prevCut.getHeight());
                    } else {
                        prevCut.setTop(0);
                        // Impossible cut frame height
                        clampToHeight(prevCut, previousPage.getHeight());
                    }
                }
            }
        }

        return prevCut;
    }

    /**
     * Retrieves a page object based on a given page identifier.
     *
     * @param pageId identifier of page before which the next page is desired.
     * @return PageInfo information object for the specified page's previous page.
     */
    protected final PageInfo getPrevPage(int pageId) {
        Integer pageIdx = (Integer) this.pageIndexMap.get(pageId);
        return (pageIdx != null && (pageIdx.intValue() - 1) >= 0) ? (PageInfo) this.pages
                .get(pageIdx.intValue() - 1) : null;
    }

    /**
     * Gets a new PageCut - Needed to copy the current PageCut
     *
     * @param workCut
     *            The cut to be replicated
     * @param vm
     *            ViewMode.PAGE or ViewMode.VERTICAL.
     * @return The PageCut the page cut.
     */
    protected final CutFrame buildCurrentCut(CutFrame workCut, ViewMode vm) {
        CutFrame cloned = new CutFrame();
        cloned.copyFrom(workCut);
        cloned.setLeft(0);

        if (vm == ViewMode.PAGE) {
            cloned.setEffect(EffectType.ACC_HORIZ_SCROLL);
        } else {
            PageInfo currentPage = getPageById(workCut.getPageId());
            // The copy is made again, so the copy above is only kept in PAGE mode.
            cloned = new CutFrame();
            cloned.copyFrom(workCut);
            cloned.setLeft(0);
            cloned.setEffect(EffectType.ACC_SCROLL);
            // Top is recomputed from the cut index, which drops any scroll offset still pending on
            // the displayed cut.
            cloned.setTop(computeSpan(workCut.getHeight(), workCut.getCutIndex()));
            if (cloned.getCutIndex() > 0) {
                if (cloned.getBottom() > currentPage.getHeight()) {
                    cloned.setTop(currentPage.getHeight() - cloned.getHeight());
                }
            }
            clampToHeight(cloned, currentPage.getHeight());
        }

        return cloned;
    }

    /**
     * Returns the corresponding page number (starting with 1) of the given
     * pageIndex.
     *
     * @param pageId
     *            ID of the page whose page number is required.
     * @return int page number.
     */
    protected final int getPageOrdinal(int pageId) {
        Integer pageIndex = (Integer) this.pageIndexMap.get(pageId);
        if (pageIndex != null) {
            return pageIndex.intValue() + 1;
        } else {
            // -1 means the page ID is unknown.
            return -1;
        }
    }

    /**
     * Returns the PageId for the given pos.
     *
     * @param pageNumber
     *            The number of the page that is requested to be moved to
     * @return int the page id, -1 if not found.
     */
    protected final int getPageIdAt(int pageNumber) {
        // Takes a 1-based page number and returns the ID of that page; it returns -1 outside
        // 1..size.
        int targetIndex = pageNumber - 1;
        if (targetIndex >= 0 && targetIndex < this.pages.size()) {
            return ((PageInfo) this.pages.get(targetIndex)).getPageId();
        } else {
            return -1;
        }
    }
}
