package dratania.geng_santri_kocak_preview;

import android.content.DialogInterface;

/**
 * Closes the dialog and clears the guard so showContentEndDialog can show it again.
 */
final class ReturnClickListener implements DialogInterface.OnClickListener{
	final ShowMangaActivity activity;
	ReturnClickListener(ShowMangaActivity activity){
		this.activity=activity;
	}

	public final void onClick(DialogInterface dlg, int whichButton){
		dlg.dismiss();
		activity.contentEndShowing=false;
	}

}
