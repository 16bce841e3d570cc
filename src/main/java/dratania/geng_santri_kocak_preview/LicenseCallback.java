/*
 * License callback whose a() posts startup message 0 to the title screen's StartupHandler after
 * 2000 ms, the same message onCreate posts when no check runs.
 */
package dratania.geng_santri_kocak_preview;

import com.android.vending.licensing.LicenseCheckerCallback;

final class LicenseCallback implements LicenseCheckerCallback{
	final MangaViewerTopActivity activity;
	private LicenseCallback(MangaViewerTopActivity activity){
		this.activity=activity;
	}

	LicenseCallback(MangaViewerTopActivity activity, byte b){
	    this(activity);
	}

	@Override
	public final void a(){
	  activity.hnd.sendEmptyMessageDelayed(0, 2000);
	}
}
