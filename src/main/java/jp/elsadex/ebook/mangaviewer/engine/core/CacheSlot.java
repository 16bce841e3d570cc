package jp.elsadex.ebook.mangaviewer.engine.core;

import android.graphics.Bitmap;

/**
 * One slot of the page cache: the page it holds and that page's bitmap.
 */
final class CacheSlot {
    /**
     * ページID. -1 means the slot holds no page, since page 0 exists.
     */
    int pageId = -1;

    /**
     * ビットマップデータ.
     */
    Bitmap bitmap;

    /**
     * Frees the bitmap before the slot is reused.
     */
    final void release() {
        // Only the reference is dropped. recycle is not called, so any other holder of the bitmap
        // can still draw it.
        this.bitmap = null;
    }

    /**
     * Releases the bitmap and forgets the page.
     */
    final void clear() {
        this.release();
        this.pageId = -1;
    }
}
