/*
 * Holds one book's cuts in cut-index order, plus two hash tables that map a cut index or a page ID
 * to a position in that list. indexCuts must run before the lookups: until then the tables are
 * empty, so every lookup returns null. The lookup and neighbour methods return new CutFrame
 * copies, so callers can change the results without touching the stored cuts. The static
 * createTransition turns a cut's effect type into a new animation object.
 */
package jp.elsadex.ebook.mangaviewer.engine.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import jp.elsadex.ebook.mangaviewer.engine.core.animation.BounceScrollAnimation;
import jp.elsadex.ebook.mangaviewer.engine.core.animation.DiagonalScrollAnimation;
import jp.elsadex.ebook.mangaviewer.engine.core.animation.EffectType;
import jp.elsadex.ebook.mangaviewer.engine.core.animation.FadeAnimation;
import jp.elsadex.ebook.mangaviewer.engine.core.animation.LinearMoveAnimation;
import jp.elsadex.ebook.mangaviewer.engine.core.animation.UniScrollAnimation;
import jp.elsadex.ebook.mangaviewer.engine.core.animation.ZoomAnimation;
import jp.elsadex.ebook.mangaviewer.engine.core.animation.ZoomOutScrollAnimation;

/**
 * カットのインデックス化
 */
public final class CutList {

    /**
     * 現在のインデックス
     */
    private int currentIndex;

    private String title;

    /**
     * The CutSet's default cut width and height.
     */
    private int cutWidth;

    private int cutHeight;

    /**
     * HashMapによるカットの検索<br>
     * (1) cutIndexByCutId：カットIDから、cutsにおけるそのカットの位置を引く<br>
     * (2) cutIndexByPageId：ページIDから、cutsにおけるそのページの先頭カットの位置を引く<br>
     */
    private HashMap cutIndexByCutId = new HashMap();
    /**
     * For each page, this holds the position of its lowest-indexed cut, because indexCuts walks
     * the list in sorted order and keeps only the first entry it sees for each page.
     */
    private HashMap cutIndexByPageId = new HashMap();

    /**
     * カットIDの昇順に並べたカットのリスト<br>
     */
    private ArrayList cuts = null;

    /**
     * cuts stays null until indexCuts runs, so getCuts returns null before then.
     */
    protected CutList() {
    }

    /**
     * ２つのカットの切替時に適用するアニメーション効果を生成する
     * 
     * @param effect
     *        効果の種類
     * @return PageTransitionのインスタンス
     */
    public static PageTransition createTransition(EffectType effect) {

        PageTransition t = null;

        // Compared by identity. Every call builds a new instance, so transitions are never shared
        // between cuts.
        if (effect == EffectType.FADE) {
            t = new FadeAnimation();
        } else if (effect == EffectType.ACC_SCROLL) {
            t = new DiagonalScrollAnimation();
        } else if (effect == EffectType.ACC_HORIZ_SCROLL) {
            t = new UniScrollAnimation();
        } else if (effect == EffectType.DEC_VERT_ACC_HORIZ_SCROLL) {
            t = new BounceScrollAnimation();
        } else if (effect == EffectType.UNI_SCROLL) {
            t = new LinearMoveAnimation();
        } else if (effect == EffectType.FADE_UNI_SCROLL) {
            // FADE_UNI_SCROLL gets the same class as UNI_SCROLL.
            t = new LinearMoveAnimation();
        } else if (effect == EffectType.ZOOM) {
            t = new ZoomAnimation();
        } else if (effect == EffectType.ZOOMOUT_SCROLL) {
            t = new ZoomOutScrollAnimation();
        } else {
            // A null effect, or any type not listed above, takes this branch.
            t = new LinearMoveAnimation();
        }

        return t;
    }

    /**
     * カットをインデックス化する
     * 
     * @return 0:正常, 104:カットIDの重複
     */
    protected final int indexCuts(ArrayList cutFrameList) {

        int returnCode = 0;
        // The caller's list is sorted in place and then kept without a copy, so later changes to
        // that list show up in cuts.
        Collections.sort(cutFrameList, new CutIdComparator());
        cuts = cutFrameList;

        //-- 全カットを検索テーブルに登録する
        cutIndexByCutId.clear();
        // Both tables are cleared first, so entries from an earlier call never survive a re-index.
        cutIndexByPageId.clear();

        int i = 0;
        boolean cutDuplicated = false;

        for (; i < cuts.size(); i++) {
            CutFrame cutFrame = (CutFrame) cuts.get(i);

            //-- カットIDが重複している場合はエラーを返す
            if (cutIndexByCutId.containsKey(cutFrame.getCutIndex())) {
                // The loop stops at the first repeat, so the tables cover only the cuts before it
                // while cuts still holds the whole list; for indices 1,2,2,3 the table holds 1→0
                // and 2→1, and the method returns 104.
                cutDuplicated = true;
                break;
            }
            // The int keys and positions are boxed to Integer; the lookups box their int argument
            // in the same way, so equal values match.
            cutIndexByCutId.put(cutFrame.getCutIndex(), i);            

            if (!cutIndexByPageId.containsKey(cutFrame.getPageId())) {
                cutIndexByPageId.put(cutFrame.getPageId(), i);
            }
        }

        if (cutDuplicated) {
            returnCode = 104;
        }

        return returnCode;
    }

    protected final ArrayList getCuts() {
        return cuts;
    }

    protected final CutFrame getCutById(int cutId) {

        CutFrame cutFrame = null;
        Integer idx = (Integer) cutIndexByCutId.get(cutId);
        if (idx == null) {
            cutFrame = null;
        } else {
            // A copy of the stored cut is returned, not the cut itself.
            cutFrame = new CutFrame((CutFrame) cuts.get(idx));
        }
        return cutFrame;
    }

    protected final CutFrame getCutAt(PagePosition pos) {
        CutFrame cutFrame = null;
        // Only the cut ID is used for the lookup; the page ID is ignored.
        cutFrame = getCutById(pos.getCutId());
        return cutFrame;
    }

    protected final CutFrame getNextCut(CutFrame currentCut) {
        CutFrame cutFrame = null;
        // Neighbours follow sorted position, so the next cut can belong to a different page.
        Integer idx = (Integer) cutIndexByCutId.get(currentCut.getCutIndex());
        if (idx == null) {
            cutFrame = null;
        } else {
            // The last cut has no successor, so the result is null.
            if (idx + 1 < cuts.size()) {
                cutFrame = new CutFrame((CutFrame) cuts.get(idx + 1));
            } else {
                cutFrame = null;
            }
        }
        return cutFrame;
    }

    protected final void setTitle(String title) {
        this.title = title;
    }

    /**
     * The list and the maps are shared with source, not copied; cutWidth and cutHeight are not
     * copied.
     */
    protected final void copyFrom(CutList source) {
        this.currentIndex = source.currentIndex;
        this.title = source.title;
        this.cuts = source.cuts;
        // Because the tables are shared, calling indexCuts on either list clears and refills both
        // lists' tables, while only the caller's cuts field changes.
        this.cutIndexByCutId = source.cutIndexByCutId;
        this.cutIndexByPageId = source.cutIndexByPageId;
    }

    protected final int getCurrentIndex() {
        // Only stored here: no lookup in this class reads currentIndex.
        return currentIndex;
    }

    protected final CutFrame getCutByPageId(int pgID) {
        // Like getCutById: null for a page with no cuts, else a copy of the page's first cut.
        Integer idx = (Integer) cutIndexByPageId.get(pgID);
        return (idx == null) ? null : new CutFrame((CutFrame) cuts.get(idx));
    }

    protected final CutFrame getPreviousCut(CutFrame currentCut) {
        CutFrame cutFrame = null;
        Integer idx = (Integer) cutIndexByCutId.get(currentCut.getCutIndex());
        if (idx == null) {
            cutFrame = null;
        } else {
            // The first cut has no predecessor, so the result is null.
            if (idx - 1 >= 0) {
                cutFrame = new CutFrame((CutFrame) cuts.get(idx - 1));
            } else {
                cutFrame = null;
            }
        }
        return cutFrame;
    }

    protected final String getTitle() {
        return this.title;
    }

    protected final void setCurrentIndex(int index) {
        currentIndex = index;
    }

    protected final int getCutWidth() {
        return cutWidth;
    }

    protected final void setCutWidth(int cutWidth) {
        this.cutWidth = cutWidth;
    }

    protected final int getCutHeight() {
        return cutHeight;
    }

    protected final void setCutHeight(int cutHeight) {
        this.cutHeight = cutHeight;
    }

}
