package jp.elsadex.ebook.mangaviewer.engine.core;

import java.util.Comparator;

/**
 * カットID比較
 *
 */
final class CutIdComparator implements Comparator {

    /**
     * カットIDでカットフレームの大小関係を比較する
     * return < 0 : a < b
     * return = 0 : a = b
     * return > 0 : a > b
     */
    @Override
    public final int compare(Object a, Object b) {
        CutFrame cutA = (CutFrame) a;
        CutFrame cutB = (CutFrame) b;
        // Subtraction can overflow for IDs far apart; this assumes the IDs are small enough.
        return cutA.getCutIndex() - cutB.getCutIndex();
    }
}
