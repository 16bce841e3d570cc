/*
 * Drains the PageCache queue on its own thread, loading each page still pending and not yet cached
 * into the first slot whose page is no longer pending, then sends message 0 with the page id in
 * arg1. When the queue is empty it clears the cache unless loading is set.
 */
package jp.elsadex.ebook.mangaviewer.engine.core;

import android.os.Message;

/**
 * Drains loader.queue and loads each requested page into a free slot of the cache.
 */
final class RequestWorker implements Runnable {
    private PageCache loader;

    RequestWorker(PageCache loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        while(true) {
            Integer pageId = (Integer) this.loader.queue.poll();
            boolean isRunning = (pageId != null);
            this.loader.running = isRunning;
            if (!isRunning) {
                if (!this.loader.loading) {
                    this.loader.clear();
                }
                return;
            }
            if (!this.loader.pendingPages.contains(pageId) || this.loader.slotIndex.containsKey(pageId)) {
                continue;
            }
            // If every slot holds a pending page, the id is dropped without loading.
            for (int i = 0; i < this.loader.slotCount; i++) {
                if (this.loader.pendingPages.contains(this.loader.slots[i].pageId)) {
                    continue;
                }
                this.loader.slotIndex.remove(this.loader.slots[i].pageId);
                this.loader.slots[i].release();
                this.loader.slots[i].pageId = (int) pageId;
                // A page with no manifest item still takes the slot, with a null bitmap, and still
                // sends the message.
                if (this.loader.pageMap.get(pageId) == null) {
                    this.loader.slots[i].bitmap = null;
                } else {
                    this.loader.slots[i].bitmap = this.loader.source.loadBitmap(((ManifestItem) this.loader.pageMap.get(pageId)).getId());
                }
                this.loader.slotIndex.put(pageId, i);
                Message msg = Message.obtain();
                msg.what = 0;
                msg.arg1 = (int) pageId;
                if (this.loader.handler != null) {
                    this.loader.handler.sendMessage(msg);
                }
                break;
            }
        }
    }
}
