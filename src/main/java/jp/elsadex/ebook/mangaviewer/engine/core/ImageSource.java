package jp.elsadex.ebook.mangaviewer.engine.core;

import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * 画像データ取得のインターフェース<br>
 */
public interface ImageSource {

	/**
	 * 画像データのストリームを返す<br>
	 * @param href リンク
	 * @return 画像データのストリーム
	 */
	public InputStream openStream(String href);
	
	/**
	 * Bitmapオブジェクトを返す
	 * @param href リンク
	 * @return Bitmapオブジェクト
	 */
	public Bitmap loadBitmap(String href);
	
}
