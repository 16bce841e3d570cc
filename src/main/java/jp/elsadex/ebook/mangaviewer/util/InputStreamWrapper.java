package jp.elsadex.ebook.mangaviewer.util;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * Wraps the streams that the parsers read.
 */
public final class InputStreamWrapper {

	/**
	 * Buffers the stream, so the parser reads it in blocks.
	 */
	public static InputStream wrap(InputStream in) {
		// Uses BufferedInputStream's default buffer size. Closing the wrapper closes in.
		return new BufferedInputStream(in);
	}
}
