/*
 * Viewer screen that supplies its base class with content and storage: encrypted page loading,
 * package.opf from assets, the coreengine.db name and the book id saved by the title screen.
 * Bookmarks are loaded from bookmark.db in onStart and saved in onStop, with an error dialog on
 * failure. ShowMangaHandler turns engine messages into error dialogs or the content-end dialog,
 * which offers the next package. contentEndShowing keeps only one such dialog open; it is set here
 * and cleared by the dismiss and return listeners and by onPause.
 */
package dratania.geng_santri_kocak_preview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;

import jp.elsadex.ebook.mangaviewer.crypto.EncryptedPageLoader;
import jp.elsadex.ebook.mangaviewer.crypto.KeySource;
import jp.elsadex.ebook.mangaviewer.data.BookmarkDatabase;
import jp.elsadex.ebook.mangaviewer.data.ContentResourceLoader;
import jp.elsadex.ebook.mangaviewer.dialog.ErrorDialog;
import jp.elsadex.ebook.mangaviewer.engine.base.GTMangaViewerBaseActivity;
import jp.elsadex.ebook.mangaviewer.engine.core.ImageSource;

/**
 * 作品再生画面
 *
 */
public class ShowMangaActivity extends GTMangaViewerBaseActivity{

	private EncryptedPageLoader pageLoader;
	private BookmarkDatabase bmdb;
	private ShowMangaHandler engineHandler;
	private SharedPreferences prefs;
	private Dialog dlg;
	private ErrorDialog ei;
	String nextPackage;
	boolean nextPackageInstalled;
	/**
	 * True while the content-end dialog is up; showContentEndDialog reads and sets it.
	 */
	boolean contentEndShowing;

	void showError(int id){
		ei=new ErrorDialog(this, id);
		ei.show();
	}

	@Override
	protected final ImageSource createImageSource(){
		// The loader gets its key from resources before it is wrapped in the ContentResourceLoader
		// that this method returns.
		pageLoader = new EncryptedPageLoader(getApplicationContext());
		pageLoader.loadKey(KeySource.RESOURCE);
		return new ContentResourceLoader(getApplicationContext(), pageLoader);
	}

	@Override
	protected final String getEngineDatabaseName(){
		return "coreengine.db";
	}

	@Override
	protected final String getMangaId(){
		// Falls back to an empty id when the title screen never stored one.
		return prefs.getString("mangaID","");
	}

	@Override
	protected final void openContent(){
		try{
			loadPackage(getResources().getAssets().open("OEBPS/package.opf"));
		}catch(IOException ioex){
			// A missing or unreadable package.opf shows error 101, the same code StartupHandler
			// uses for this failure.
			showError(101);
		}
	}

	@Override
	protected final Intent createHelpIntent(){
		Intent in=new Intent();
		in.setClassName(getPackageName(), getPackageName()+".ShowHelpActivity");
		in.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		return in;
	}

	@Override
    public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		dlg=null;
		nextPackageInstalled=false;
		// The next_package string is optional; resource id 0 means absent, and nextPackage stays
		// null so the content-end dialog is never shown.
		int nextPackageId=getResources().getIdentifier("next_package", "string", getPackageName());
		if(nextPackageId==0)
			nextPackage=null;
		else
			nextPackage=getResources().getString(nextPackageId);
		bmdb=new BookmarkDatabase(getApplicationContext(), "bookmark.db");
		engineHandler=new ShowMangaHandler(this);
		prefs=getSharedPreferences(getPackageName()+".ContentInfo", Activity.MODE_PRIVATE);
	    super.setEngineHandler(engineHandler);
	}

	@Override
	protected void onPause(){
		super.onPause();
		// Dismissing also fires DialogDismissListener. The flag is cleared here as well, so the
		// dialog can appear again after resume.
		if((dlg!=null) && (dlg.isShowing())){
			dlg.dismiss();
			contentEndShowing=false;
		}
		if (ei!=null)
			ei.dismiss();
	}

	@Override
	protected void onStart(){
		super.onStart();
		ArrayList set = bmdb.loadBookmarks(getMangaId());
		// A null set means the load failed: error 201 is shown and the bookmark holder is not
		// updated.
		if(set == null)
			showError(201);
		else
			getBookmarkHolder().setBookmarks(set);
	}

	@Override
	protected void onStop(){
		super.onStop();
		// A false return from saveBookmarks shows error 202.
		if(!bmdb.saveBookmarks(getMangaId(),getBookmarkHolder().getBookmarks()))
			showError(202);
	}

	/**
	 * Shows the end-of-content dialog once; contentEndShowing blocks repeats until the dialog is
	 * dismissed.
	 */
	public final void showContentEndDialog(){
		if((nextPackage==null)||(contentEndShowing))
			return;
		contentEndShowing=true;
		// getApplicationInfo throws NameNotFoundException when the package is absent. That outcome
		// decides both the item text and ContentEndClickListener's action.
		PackageManager pm=getPackageManager();
		try{
			pm.getApplicationInfo(nextPackage,0);
			nextPackageInstalled=true;
		}catch(PackageManager.NameNotFoundException ex){
			nextPackageInstalled=false;
		}
		CharSequence[] menuItems=new CharSequence[1];
		if(nextPackageInstalled)
			menuItems[0]=getString(R.string.mes_go_to_next);
		else
			menuItems[0]=getString(R.string.mes_purchase_next);
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.title_contentend));
		builder.setIcon(R.drawable.ic_dialog_menu_generic);
		builder.setItems(menuItems, new ContentEndClickListener(this));
		builder.setNeutralButton(R.string.generic_return, new ReturnClickListener(this));
		dlg=builder.create();
		dlg.setOnDismissListener(new DialogDismissListener(this));
		dlg.show();
	}
}
