package jp.elsadex.ebook.mangaviewer.crypto;

/**
 * A record of the page table: where a page's data lies in comicdata.dat.
 */
final class PageEntry {
	boolean flag;
	/**
	 * Byte offset and length of the page's data within comicdata.dat.
	 */
	int offset;
	int size;
}
