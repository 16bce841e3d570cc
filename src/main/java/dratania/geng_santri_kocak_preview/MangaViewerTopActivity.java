/*
 * Title screen that prepares the book engine and then hands over to ShowMangaActivity. onCreate
 * builds a BookStore on coreengine.db, the ContentInfo preferences and a StartupHandler, then gets
 * message 0 posted after 2000 ms. That handler reuses or loads the book and then calls next().
 * next() fades the title image and starts the viewer only while resumed is true; onResume sets
 * that flag, and onPause and the back key clear it. Leaving the foreground finishes the activity
 * and drops pending startup messages.
 */
package dratania.geng_santri_kocak_preview;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;

import jp.elsadex.ebook.mangaviewer.dialog.ErrorDialog;
import jp.elsadex.ebook.mangaviewer.engine.core.BookStore;

public class MangaViewerTopActivity extends Activity{
	/**
	 * Guards next(), so the viewer is launched only if the title screen is still in front.
	 */
	private boolean resumed=false;
	ImageView vw;
	BookStore engine=null;
	SharedPreferences prefs;
	ErrorDialog ei;
	Handler hnd;

	/**
	 * Returns true if the viewer was started. Returns false when the screen was paused or back was
	 * pressed before the fade ended.
	 */
	final boolean next(){
		try{
			// Fades the title image; its listener hides the image when the fade starts, which is when
			// the next frame is drawn, after the 500 ms sleep on the calling thread.
			AlphaAnimation aa=new AlphaAnimation(1f,0f);
			aa.setDuration(500);
			aa.setAnimationListener(new TitleFadeListener(this));
			vw.startAnimation(aa);
			Thread.sleep(500);
		}catch(InterruptedException intex){
		}
		Intent in=new Intent();
		in.setClassName(getPackageName(), getPackageName()+".ShowMangaActivity");
		in.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		if(resumed){
			startActivity(in);
			return true;
		}
		return false;
	}

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        setContentView(R.layout.activity_top);
    }

    //ライセンスチェック用
    private LicenseChecker checker;
    private LicenseCheckerCallback checkerCallback;
    private boolean licensecheck = false;
    private static final byte[] salt =
    {
    	0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_top);

		vw= (ImageView) findViewById (R.id.TitleImageView);

		// The same preference file ShowMangaActivity reads; StartupHandler stores the loaded
		// book's id under mangaID here.
		prefs=getSharedPreferences(getPackageName()+".ContentInfo",Activity.MODE_PRIVATE);
	    engine=new BookStore(getApplicationContext());
	    // Same database name that ShowMangaActivity.getEngineDatabaseName returns, so the viewer
	    // sees the book loaded here.
	    engine.setStorageName("coreengine.db");
	    hnd=new StartupHandler(this);

	    //ライセンスチェック
	    final String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	    checkerCallback = new LicenseCallback(this, (byte) 0);
	    ServerManagedPolicy validator =
	    		new ServerManagedPolicy(this,
	    				new AESObfuscator(salt, getPackageName(), deviceId));
	    validator.a(hnd);
	    if(!licensecheck)
	    	checker=null;
	    else
	    	checker=new LicenseChecker(this, validator,
	    		 "REPLACE_WITH_BASE64_PUBLIC_KEY");
	    // With licensecheck false no checker exists and message 0 is posted directly after 2000
	    // ms; otherwise LicenseCallback.a() posts the same message.
	    if(!licensecheck)
	    	hnd.sendEmptyMessageDelayed(0, 2000);
	    else
	    	checker.checkAccess(checkerCallback);

	}

    @Override
	public void onPause(){
		super.onPause();
		resumed=false;
        if (ei!=null)
  	      ei.dismiss();
		// The title screen finishes whenever it leaves the foreground, so returning never shows it
		// again, and a startup message still pending starts no load for it.
		hnd.removeMessages(0);
		finish();
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Clearing resumed here stops a pending next() from starting the viewer after back is
		// pressed.
		if(KeyEvent.KEYCODE_BACK==keyCode)
			resumed=false;
		return super.onKeyDown(keyCode, event);
	}

    @Override
	public void onResume(){
		super.onResume();
		resumed=true;
	}
}
