package jp.elsadex.ebook.mangaviewer.data;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

import jp.elsadex.ebook.mangaviewer.crypto.EncryptedPageLoader;
import jp.elsadex.ebook.mangaviewer.engine.core.ImageSource;

/**
 * Reads the book from the app's assets: files beside package.opf, and pages through the
 * EncryptedPageLoader.
 */
public final class ContentResourceLoader implements ImageSource {
	private Context context;
	private EncryptedPageLoader loader;

	public ContentResourceLoader(Context context, EncryptedPageLoader loader) {
		this.context = context;
		this.loader = loader;
	}

	/**
	 * Returns null when the book has no such file.
	 */
	@Override
	public InputStream openStream(String href) {
		try {
			// Each href is relative to the OEBPS folder in assets, the folder that holds
			// package.opf.
			return context.getAssets().open("OEBPS/" + href);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Decodes the page that the manifest item names; without a loader there is no bitmap.
	 */
	@Override
	public Bitmap loadBitmap(String href) {
		if (loader == null) {
			return null;
		}
		// Null comes back as the loader gives it: when no key is loaded, or when no page-table
		// entry matches the name.
		return loader.decodeBitmap(href);
	}
}
