/*
 * Reads a page and cut XML stream with an XmlPullParser into a PageList of PageInfo objects and a
 * list of CutList objects, returning 0 on success or an error code: 101 for read errors, 102 for
 * malformed XML, 104 for bad ids or sizes, or whatever PageList.setPages or CutList.indexCuts
 * return. Page elements become PageInfo, a CutSet start tag opens a new CutList, Cut elements
 * collect into a list, and the CutSet end tag indexes them into the set. After the document, if
 * any page carries a cover or colophon attribute, pages before the first cover and after the last
 * colophon are dropped with their cuts and every cut set is reindexed.
 */
package jp.elsadex.ebook.mangaviewer.engine.core;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

import jp.elsadex.ebook.mangaviewer.util.InputStreamWrapper;
import jp.elsadex.ebook.mangaviewer.engine.core.animation.EffectType;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * ページ／カット情報の構造体．
 */
public final class PageXmlParser {
    /**
     * ページ情報．
     */
    private PageList pageSet;
    
    /**
     * カット情報．
     */
    private ArrayList cutSets;
    
    /**
     * コンストラクタ．
     */
    protected PageXmlParser() {
        // Starts with empty results, so the getters return empty containers before any parse.
        this.init();
    }
    
    /**
     * 指定されたカットリストから，指定されたページIDの配下にあるカットを除去する．
     * 
     * @param cuts カットリストのリスト
     * @param pageID ページID
     */
    private static void removeCutsWithPageId(final ArrayList cuts, final int pageID) {
        // Edits each inner list in place; the index only advances when nothing was removed, so
        // adjacent matching cuts are all removed. Each inner element must be a CutFrame.
        for (final ArrayList cl : (ArrayList<ArrayList>) cuts) {
            for (int i = 0; i < cl.size();) {
                if (((CutFrame) cl.get(i)).getPageId()
                        == pageID) {
                    cl.remove(i);
                } else {
                    i++;
                }
            }
        }
    }
    
    /**
     * 初期化．
     */
    private void init() {
        // Fresh objects each time, so results returned from an earlier parse are not changed by a
        // later one.
        this.pageSet = new PageList();
        this.cutSets = new ArrayList();   
    }
    
    /**
     * ページ情報XMLを読み込む．
     * 
     * @param is InputStream
     * @return エラーコード
     */
    protected final int parse(final InputStream is) {
        // tmpCs and tmpCl exist before any CutSet, but a CutSet start tag replaces them, so cuts
        // seen before the first CutSet are dropped.
        XmlPullParser xpp = Xml.newPullParser();
        ArrayList tmpPages = new ArrayList();
        CutList tmpCs = new CutList();
        ArrayList tmpCl = new ArrayList();
        int ret;

        // Reset comes before the null check, so a null stream returns 101 with empty results;
        // errors later on can leave cut sets already added.
        this.init();

        if (is == null) {
            // 読み込みエラー
            return 101;
        }

        try {
            InputStream isWrapper =
                    InputStreamWrapper.wrap(is);
            
            // No charset is given, so the platform default charset decodes the stream.
            xpp.setInput(new InputStreamReader(isWrapper));
            int eventType = xpp.getEventType();
            boolean hasCover = false;
            boolean hasColophon = false;
            
            // Fallback cut size for Cut elements without Width or Height; it becomes the Width or
            // Height of the latest CutSet that gave one, and is not reset between cut sets.
            int cutWidth = 480;
            int cutHeight = 800;
            
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {
                    String tag = xpp.getName();
                    if (tag != null) {
                        if (tag.equals("Page")) {
                            PageInfo pi = new PageInfo();
                            
                            // ページID
                            pi.setPageId(Integer
                                    .valueOf(xpp.getAttributeValue(null, "PageID"))
                                    .intValue());
                            
                            // ページの幅
                            pi.setWidth(Integer
                                    .valueOf(xpp.getAttributeValue(null, "Width"))
                                    .intValue());
                            
                            // ページの高さ
                            pi.setHeight(Integer
                                    .valueOf(xpp.getAttributeValue(null, "Height"))
                                    .intValue());
                            
                            // Page id 0 is accepted; only negative ids and non-positive sizes
                            // return 104.
                            if ((pi.getPageId() < 0)
                                    || (pi.getWidth() <= 0)
                                    || (pi.getHeight() <= 0)) {
                                // ID, Width, Heightのいずれかの値が異常
                                return 104;
                            } else {
                                String at = xpp.getAttributeValue(null, "Attributes");
                                
                                if (at != null) {
                                    ArrayList list = new ArrayList();
                                    // Attributes is split on single spaces and matched token by
                                    // token, so cover and colophon must appear as whole words;
                                    // extra spaces only add empty tokens.
                                    list.addAll(Arrays.asList(at.split(" ")));
                                    
                                    // 表紙を持つかどうかの判定
                                    if (list.contains("cover")) {
                                        // 表紙ページとして印を付ける
                                        pi.setCover(true);
                                        hasCover = true;
                                    }
                                    
                                    // 奥付を持つかどうかの判定
                                    if (list.contains("colophon")) {
                                        // 奥付ページとして印を付ける
                                        pi.setColophon(true);
                                        hasColophon = true;
                                    }
                                }
                            }
                            // Pages are kept in document order for setPages below.
                            tmpPages.add(pi);
                        } else if (tag.equals("CutSet")) {
                            tmpCs = new CutList();
                            tmpCl = new ArrayList();
                            String temp;
                            
                            // カットセットID
                            temp = xpp.getAttributeValue(null, "CutSetID");
                            if (temp != null) {
                                tmpCs.setCurrentIndex(Integer.valueOf(temp));
                            }
                          
                            // カットセットの対象
                            temp = xpp.getAttributeValue(null, "Targets");
                            if (temp != null) {
                                tmpCs.setTitle(temp);
                            }
                          
                            // デフォルト画面幅
                            temp = xpp.getAttributeValue(null, "Width");
                            if (temp != null) {
                                // Also updates cutWidth so Cut elements in this set without a
                                // Width of their own use it.
                                cutWidth = Integer.valueOf(temp);
                                tmpCs.setCutWidth(cutWidth);
                            }
                          
                            // デフォルト画面高さ
                            temp = xpp.getAttributeValue(null, "Height");
                            if (temp != null) {
                                cutHeight = Integer.valueOf(temp);
                                tmpCs.setCutHeight(cutHeight);
                            }
                            
                            if ((tmpCs.getCurrentIndex() < 0)
                                    || (tmpCs.getCutWidth() <= 0)
                                    || (tmpCs.getCutHeight() <= 0)) {
                                // ID, Width, Heightのいずれかの値が異常
                                return 104;
                            }
                        } else if (tag.equals("Cut")) {
                            CutFrame cInfo = new CutFrame();
                            EffectType animType;
                              
                            // カットID
                            cInfo.setCutIndex(Integer.valueOf(xpp.getAttributeValue(null, "CutID")).intValue());
                            
                            // このカットが含まれるページのID
                            cInfo.setPageId(Integer.valueOf(xpp.getAttributeValue(null, "PageID")).intValue());
                            
                            // 視野矩形の左上X座標
                            cInfo.setLeft(Integer.valueOf(xpp.getAttributeValue(null, "Left")).intValue());

                            // 視野矩形の左上Y座標
                            cInfo.setTop(Integer.valueOf(xpp.getAttributeValue(null, "Top")).intValue());

                            // 視野矩形の幅
                            String temp = xpp.getAttributeValue(null, "Width");
                            // Without its own Width, a cut takes cutWidth, e.g. 480 if no CutSet
                            // so far set one.
                            if (temp != null) {
                                cInfo.setWidth(Integer.valueOf(temp).intValue());
                            } else {
                                cInfo.setWidth(cutWidth);
                            }
                            
                            // 視野矩形の高さ
                            temp = xpp.getAttributeValue(null, "Height");
                            if (temp != null) {
                                cInfo.setHeight(Integer.valueOf(temp).intValue());
                            } else {
                                cInfo.setHeight(cutHeight);
                            }                      

                            // このカットから次のカットへ移る際のアニメーション効果
                            temp = xpp.getAttributeValue(null, "Effects");
                            // Only the exact string PAGE_FADESCROLL gives FADE_UNI_SCROLL; any
                            // other value or no attribute gives UNI_SCROLL.
                            if ((temp != null) && temp.equals("PAGE_FADESCROLL")) {
                                animType = EffectType.FADE_UNI_SCROLL;
                            } else {
                                animType = EffectType.UNI_SCROLL;
                            }
                            cInfo.setEffect(animType);

                            // Left and Top are not checked and may be negative; cut page ids are
                            // not matched against the pages here.
                            if ((cInfo.getCutIndex() < 0)
                                    || (cInfo.getPageId() < 0)
                                    || (cInfo.getWidth() <= 0)
                                    || (cInfo.getHeight() <= 0)) {
                                // カットIDもしくは幅・高さの値が異常
                                return 104;
                            } else {
                                tmpCl.add(cInfo);
                            }
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    String tag;
                    if (((tag = xpp.getName()) != null)
                            && tag.equals("CutSet")) {
                        // Cut elements must sit inside a CutSet: after this end tag tmpCl is null
                        // until the next CutSet starts, and a Cut in between fails at tmpCl.add
                        // with a NullPointerException.
                        if ((ret = tmpCs.indexCuts(tmpCl)) == 0) {
                            cutSets.add(tmpCs);
                            tmpCs = null;
                            tmpCl = null;
                        } else {
                            return ret;
                        }
                    }
                }
                // Loop ends at END_DOCUMENT; an unclosed CutSet is never indexed or added.
                eventType = xpp.next();
            }
            
            // Trimming runs only after setPages accepts the pages; a nonzero result is returned
            // unchanged.
            if ((ret = pageSet.setPages(tmpPages)) == 0) {
                ArrayList pages = pageSet.getPages();
                // One cut list per cut set in the same order as cutSets, so index i pairs them
                // again when reindexing; removeCutsWithPageId edits these lists directly.
                ArrayList cutzettoCutList = new ArrayList();
                for (final CutList cs : (ArrayList<CutList>) cutSets) {
                    cutzettoCutList.add(cs.getCuts());
                }
                
                boolean changeFlag = false;
                
                // Example: pages 1, 2, 3 with only page 3 marked cover removes pages 1 and 2 and
                // their cuts, so page 3 comes first. The loop starts on a non-cover page, so at
                // least one page is removed once changeFlag is set.
                if (hasCover && !pages.isEmpty() && !((PageInfo) pages.get(0)).isCover()) {
                    changeFlag = true;
                    do {
                        PageInfo pi = (PageInfo) pages.get(0);
                        if (pi.isCover()) {
                            break;
                        }
                        PageXmlParser.removeCutsWithPageId(cutzettoCutList, pi.getPageId());
                        pages.remove(0);
                    } while (!pages.isEmpty());
                }
                // Same from the end: with pages 8, 9, 10 where only 8 is a colophon, pages 10 and
                // 9 and their cuts are removed.
                if (hasColophon && !pages.isEmpty() && !((PageInfo) pages.get(pages.size() - 1)).isColophon()) {
                    changeFlag = true;
                    do {
                        PageInfo pi = (PageInfo) pages.get(pages.size() - 1);
                        if (pi.isColophon()) {
                            break;
                        }
                        PageXmlParser.removeCutsWithPageId(cutzettoCutList, pi.getPageId());
                        pages.remove(pages.size() - 1);
                    } while (!pages.isEmpty());
                }
                // Results of these second setPages and indexCuts calls are not checked.
                if (changeFlag) {
                    pageSet.setPages(pages);
                    for (int i = 0; i < cutSets.size() ; i++) {
                        ((CutList) cutSets.get(i)).indexCuts((ArrayList) cutzettoCutList.get(i));
                    }
                }
            } else {
                return ret;
            }
        } catch (final XmlPullParserException e) {
            // XML解析エラー
            return 102;
        } catch (final IOException e) {
            // 読み込みエラー
            return 101;
        }
        return 0;
    }
    
    /**
     * ページ情報（ページID，ページの縦横サイズ等）を返す．
     * 
     * @return ページ情報の構造体
     */
    protected final PageList getPageSet() {
        // Returns the held object itself, so a caller's changes affect it until the next parse
        // replaces it.
        return this.pageSet;
    }

    /**
     * カット情報（カットの位置・サイズ，カットからカットへの遷移エフェクトの種類等）を返す．
     * 
     * @return カット情報の構造体
     */
    protected final ArrayList getCutSets() {
        // Same as getPageSet: the held list itself, each element a CutList.
        return this.cutSets;
    }
}
