package jp.elsadex.ebook.mangaviewer.crypto;

/**
 * Where EncryptedPageLoader reads the key and the page data from.
 */
public enum KeySource {
	/** The app's assets. */
	RESOURCE
}
