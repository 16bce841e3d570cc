/*
 * Keeps bitmaps for a few pages in a fixed array of CacheSlot objects and queues page ids for a
 * RequestWorker, which is built with this cache and started on a new thread by startLoading.
 * startLoading trims the requested pages to the slot count, stores them as pendingPages, adds them
 * to the queue and starts the thread once, guarded by running. getBitmap maps a page id through
 * slotIndex to a slot and returns that slot's bitmap, or null. clear empties every slot, the queue
 * and slotIndex together.
 */
package jp.elsadex.ebook.mangaviewer.engine.core;

import android.graphics.Bitmap;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class PageCache {
    /**
     * Length of slots; startLoading also cuts each page list to this many entries, so one call
     * queues at most three pages.
     */
    int slotCount = 3;
    boolean loading;
    private RequestWorker worker;

    /**
     * Concurrent so it can be shared with the thread started in startLoading; isQueued boxes its
     * int argument, so entries must be Integer values to match.
     */
    ConcurrentLinkedQueue queue;
    /**
     * Set when the worker thread is started and checked before starting another, so repeated
     * startLoading calls start at most one thread.
     */
    boolean running;
    
    String currentPath;

    /**
     * ページキャッシュ.
     */
    CacheSlot slots[];
    /**
     * ページIDとスロットIDとの対応表.
     */
    HashMap slotIndex;
    /**
     * ページ情報の対応表.
     */
    HashMap pageMap;

    /**
     * 画像データの取得元.
     */
    ImageSource source;

    /**
     * ハンドラ.
     */
    Handler handler;

    /**
     * 全読み込み対象ページ.
     */
    ArrayList pendingPages;

    /**
     * コンストラクタ.
     */
    protected PageCache(final ImageSource source) {
        queue = new ConcurrentLinkedQueue();

        slots = new CacheSlot[slotCount];
        for (int i = 0; i < slotCount; i++) {
            slots[i] = new CacheSlot();
        }
        currentPath = null;

        this.source = source;
        worker = new RequestWorker(this);
        slotIndex = new HashMap();

        running = false;
    }

    /**
     * 指定ページが読み込み待ちキューに含まれているかどうかを取得する.
     *
     * @param pageId ページID
     * @return キューに含まれているかどうか
     */
    protected final boolean isQueued(final int pageId) {
        // contains compares with equals, so the int is autoboxed and only matches Integer entries,
        // not Long or String ones.
        return queue.contains(pageId);
    }

    /**
     * ビットマップデータを取得する.
     * 
     * @param pageId ページID
     * @return ビットマップデータ
     */
    protected final Bitmap getBitmap(final int pageId) {
        Bitmap bmp = null;

        // slotIndex holds an Integer slot number per page id; a number outside the slots array is
        // caught and printed, and the result stays null.
        if (slotIndex.containsKey(pageId)) {
            try {
                bmp = slots[((Integer) slotIndex.get(pageId)).intValue()].bitmap;
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        return bmp;
    }


    /**
     * キャッシュをクリアする.
     */
    protected final void clear() {
        loading = false;

        for (int i = 0; i < slotCount; i++) {
            slots[i].clear();
        }
        queue.clear();
        slotIndex.clear();
    }

    protected final void setCurrentPath(final String currentPath) {
        this.currentPath = currentPath;
    }

    /**
     * キャッシュを開始する.
     * 
     * @param pages ページ
     * @param handler ハンドラ
     */
    protected final void startLoading(final ArrayList pages, final Handler handler) {

        // Size is read before trimming, so the loop below starts from the last original index.
        final int pageCount = pages.size();
        
        loading = true;
        this.handler = handler;

        // スロットが足りない場合，容量分だけ切り出す．
        for (int i = pageCount - 1; i >= slotCount; --i) {
            // Example: five pages with slotCount 3 removes indices 4 and then 3, leaving the first
            // three; the caller's list itself is shortened.
            pages.remove(i);
        }
        
        // The trimmed list object is kept as is, not copied.
        this.pendingPages = pages;
        queue.addAll(pages);

        // Only the first call starts a thread; later calls just add to the queue.
        if (!running) {
            running = true;
            new Thread(worker).start();
        }
    }

    protected final void setPageMap(final HashMap map) {
        this.pageMap = map;
    }
}
