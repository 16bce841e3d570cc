/*
 * Drives the title screen's startup. Message 0 checks whether the book id in preferences is
 * already loaded in the engine, and either calls next() at once or starts loading package.opf with
 * this handler as the listener. A 302 with both args zero marks a finished load: the engine's book
 * id is saved under mangaID before next() opens the viewer. Every other handled message only shows
 * an ErrorDialog, kept in activity.ei so onPause can dismiss it.
 */
package dratania.geng_santri_kocak_preview;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import jp.elsadex.ebook.mangaviewer.data.ContentResourceLoader;
import jp.elsadex.ebook.mangaviewer.dialog.ErrorDialog;
import jp.elsadex.ebook.mangaviewer.engine.core.EngineException;

final class StartupHandler extends Handler{
	final MangaViewerTopActivity activity;
	StartupHandler(MangaViewerTopActivity activity){
		this.activity=activity;
	}

	@Override
	public final void handleMessage(Message msg){
		if(msg.what==0){
			String mid=activity.prefs.getString("mangaID", "");
			// An already loaded book skips reloading; otherwise the engine loads from assets and
			// reports back through this handler.
			if((mid != null)&&(activity.engine.isLoaded(mid))){
				activity.next();
			}else{
				// The resource loader here is built without a page loader, unlike the viewer's,
				// which is given an EncryptedPageLoader.
				activity.engine.setResourceLoader(new ContentResourceLoader(activity.getApplicationContext(), null));
				try{
					activity.engine.startLoading(activity.getResources().getAssets().open("OEBPS/package.opf"), this);
				}catch(IOException ioex){
					ioex.printStackTrace();
					// An asset read failure shows 101 and an engine start failure shows 402; in
					// both cases the viewer is not launched.
					activity.ei=new ErrorDialog(activity, 101);
					activity.ei.show();
				}catch(EngineException egex){
					egex.printStackTrace();
					activity.ei=new ErrorDialog(activity, 402);
					activity.ei.show();
				}
			}
		}else if(msg.what==1){
			activity.ei=new ErrorDialog(activity, 301);
			activity.ei.show();
		}else if(msg.what==2){
			activity.ei=new ErrorDialog(activity, 302);
			activity.ei.show();
		}else if((msg.what==302)&&(msg.arg1==0)&&(msg.arg2==0)){
			SharedPreferences.Editor ed=activity.prefs.edit();
            ed.putString("mangaID", activity.engine.getBookId());
            // commit writes synchronously, so the id is stored before the viewer reads it in
            // getMangaId.
            ed.commit();
			activity.next();
		}else if(msg.what==301){
			// Same pair-to-id table as ShowMangaHandler; for example arg1 2 with arg2 107 shows
			// 110.
			if(msg.arg1==1){
				if(msg.arg2==101){
					activity.ei=new ErrorDialog(activity, 101);
					activity.ei.show();
				}else if(msg.arg2==102){
					activity.ei=new ErrorDialog(activity, 102);
					activity.ei.show();
				}else if(msg.arg2==301){
					activity.ei=new ErrorDialog(activity, 103);
					activity.ei.show();
				}
			}else if(msg.arg1==2){
				if(msg.arg2==101){
					activity.ei=new ErrorDialog(activity, 104);
					activity.ei.show();
				}else  if(msg.arg2==102){
					activity.ei=new ErrorDialog(activity, 105);
					activity.ei.show();
				}else  if(msg.arg2==103){
					activity.ei=new ErrorDialog(activity, 106);
					activity.ei.show();
				}else  if(msg.arg2==104){
					activity.ei=new ErrorDialog(activity, 107);
					activity.ei.show();
				}else  if(msg.arg2==105){
					activity.ei=new ErrorDialog(activity, 108);
					activity.ei.show();
				}else if(msg.arg2==106){
					activity.ei=new ErrorDialog(activity, 109);
					activity.ei.show();
				}else if(msg.arg2==107){
					activity.ei=new ErrorDialog(activity, 110);
					activity.ei.show();
				}
			}
		}else if(msg.what==302){
			if(msg.arg2==201){
				activity.ei=new ErrorDialog(activity, 204);
				activity.ei.show();
			}
		}else if(msg.what==303){
			if(msg.arg2==201){
				activity.ei=new ErrorDialog(activity, 203);
				activity.ei.show();
			}
		}
	}
}
