/*
 * Clears contentEndShowing whenever the content-end dialog closes by any route, so
 * showContentEndDialog can show it again.
 */
package dratania.geng_santri_kocak_preview;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener{
	final ShowMangaActivity activity;
	DialogDismissListener(ShowMangaActivity activity){
		this.activity=activity;
	}

	public final void onDismiss(DialogInterface dlg){
		activity.contentEndShowing=false;
	}

}
