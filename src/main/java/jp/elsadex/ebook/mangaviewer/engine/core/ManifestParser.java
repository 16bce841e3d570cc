/*
 * Reads a package document from a stream with a pull parser and collects three things: the text of
 * the identifier whose id is BookId, every item inside the manifest element, and the spine's page
 * direction. parse first resets all state, so the getters always reflect only the latest call. The
 * result code separates a missing or unreadable stream from malformed XML.
 */
package jp.elsadex.ebook.mangaviewer.engine.core;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

import jp.elsadex.ebook.mangaviewer.util.InputStreamWrapper;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * マニフェスト解釈用のパーサー
 */
public final class ManifestParser {

    /**
     * 書籍ID
     */
    private String bookId;

    /**
     * マニフェストアイテムリスト
     */
    private ArrayList items;

    /**
     * 方向性（false:RTL, true:LTR）
     */
    private boolean leftToRight;

    /**
     * デフォルトコンストラクタ<br>
     */
    protected ManifestParser() {
        // Resetting here means the getters return null, an empty list and false before any parse.
        this.reset();
    }

    /**
     * メンバーの初期化<br>
     */
    private void reset() {
        bookId = null;
        items = new ArrayList();
        leftToRight = false;
    }

    /**
     * マニフェストを解析する
     * 
     * @return 0:正常, 101:ストリームなし・読み込みエラー, 102:XML解析エラー
     */
    final int parse(InputStream bookPathIStr) {
        this.reset();

        // The default 101 covers both a null stream and an IOException, whose catch leaves it
        // unchanged.
        int returnCode = 101;
        XmlPullParser parser = Xml.newPullParser();

        if (bookPathIStr != null) {
            try {
                // A reader built this way decodes with the platform default charset.
                Reader reader = new InputStreamReader(InputStreamWrapper.wrap(bookPathIStr));

                parser.setInput(reader);
                int eventType = parser.getEventType();
                // This is true only between the manifest start and end tags, so item elements
                // anywhere else are ignored.
                boolean readItems = false;
                while (eventType != XmlPullParser.END_DOCUMENT) {

                    if (eventType == XmlPullParser.START_TAG) {
                        String name = parser.getName();

                        if ("identifier".equals(name)) {
                            String attrId = parser.getAttributeValue(null, "id");
                            if (attrId != null) {
                                //-- id属性がBookIdの場合は、値を読み取る
                                if (attrId.equals("BookId")) {
                                    // nextText reads the element text and leaves the parser on its
                                    // end tag; if several identifiers qualify, the last one wins.
                                    bookId = parser.nextText();
                                }
                            }
                        } else if ("manifest".equals(name)) {
                            readItems = true;
                        } else if ("item".equals(name) && readItems) {
                            //-- item要素のフィールドを読み取る
                            ManifestItem item = new ManifestItem();
                            item.setProperties(parser.getAttributeValue(null, "properties"));
                            item.setHref(parser.getAttributeValue(null, "href"));
                            item.setId(parser.getAttributeValue(null, "id"));
                            item.setMediaType(parser.getAttributeValue(null, "media-type"));
                            item.setFallback(parser.getAttributeValue(null, "fallback"));
                            // Missing attributes are stored as null. Items keep document order,
                            // and repeated ids are not checked.
                            items.add(item);
                        } else if ("spine".equals(name)) {
                            String ppd = parser.getAttributeValue(null, "page-progression-direction");
                            // Only the exact value rtl gives right-to-left; a spine without the
                            // attribute, or with ltr or any other value, gives left-to-right. With
                            // no spine at all, the reset value false (right-to-left) remains.
                            if (ppd != null && ppd.equals("rtl")) {
                                leftToRight = false;
                            } else {
                                leftToRight = true;                            
                            }
                        }
                    }

                    if (eventType == XmlPullParser.END_TAG) {
                        if ("manifest".equals(parser.getName())) {
                            readItems = false;
                        }
                    }
                    eventType = parser.next();
                }
                return 0;
            } catch (XmlPullParserException e) {
                // Whatever was read before the error stays in bookId and items.
                returnCode = 102;
            } catch (IOException ei) {
            }
        }
        return returnCode;
    }

    /**
     * 書籍IDを取得する
     */
    protected final String getBookId() {
        return bookId;
    }
    
    /**
     * マニフェストアイテムのリストを取得する
     */
    protected final ArrayList getItems() {
        // The live list is returned, so callers share it until the next parse replaces it.
        return items;
    }

    /**
     * マンガの方向性を取得する
     */
    protected final boolean isLeftToRight() {
        return leftToRight;
    }
}
