/*
 * Handles the single item of the content-end dialog built by showContentEndDialog, using the
 * nextPackage and nextPackageInstalled fields which that method sets just before showing the
 * dialog.
 */
package dratania.geng_santri_kocak_preview;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class ContentEndClickListener implements DialogInterface.OnClickListener{
	final ShowMangaActivity activity;
	ContentEndClickListener(ShowMangaActivity activity){
		this.activity=activity;
	}

	public final void onClick(DialogInterface dlg, int itemIndex){
		switch(itemIndex){
		// Only index 0 exists. With the package installed it opens that package's
		// MangaViewerTopActivity without keeping it in history; otherwise it opens a market search
		// for the package name.
		case 0:
			if(activity.nextPackageInstalled){
				Intent in=new Intent();
				in.setClassName(activity.nextPackage, activity.nextPackage+".MangaViewerTopActivity");
				in.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				activity.startActivity(in);
			}else{
				Uri uri=Uri.parse("market://search?q=pname:"+activity.nextPackage);
				Intent in=new Intent(Intent.ACTION_VIEW ,uri);
				in.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				activity.startActivity(in);
			}
		}
	}
}
