/*
 * Help screen started by ShowMangaActivity.createHelpIntent; all of its behavior comes from the
 * base class.
 */
package dratania.geng_santri_kocak_preview;

import android.os.Bundle;

import jp.elsadex.ebook.mangaviewer.engine.base.GTMangaHelpBaseActivity;

public class ShowHelpActivity extends GTMangaHelpBaseActivity{
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
}
