/*
 * Maps engine messages in the viewer to dialogs. what 102 with arg1 2 opens the content-end
 * dialog, and the error codes carried in what, arg1 and arg2 become ErrorDialog ids through
 * showError. Messages that match no branch are ignored.
 */
package dratania.geng_santri_kocak_preview;

import android.os.Handler;
import android.os.Message;

final class ShowMangaHandler extends Handler{
	final ShowMangaActivity activity;
	ShowMangaHandler(ShowMangaActivity activity){
		this.activity=activity;
	}

	@Override
	public final void handleMessage(Message msg){
		if(msg.what==102){
			if(msg.arg1==2)
				activity.showContentEndDialog();
		}else if(msg.what==301){
			// Each (arg1, arg2) pair picks one id; for example arg1 2 with arg2 104 shows 107, and
			// arg1 1 with arg2 301 shows 103.
			if((msg.arg1==1)&&(msg.arg2==101))
				activity.showError(101);
			else if((msg.arg1==1)&&(msg.arg2==102))
				activity.showError(102);
			else if((msg.arg1==1)&&(msg.arg2==301))
				activity.showError(103);
			else if((msg.arg1==2)&&(msg.arg2==101))
				activity.showError(104);
			else if((msg.arg1==2)&&(msg.arg2==102))
				activity.showError(105);
			else if((msg.arg1==2)&&(msg.arg2==103))
				activity.showError(106);
			else if((msg.arg1==2)&&(msg.arg2==104))
				activity.showError(107);
			else if((msg.arg1==2)&&(msg.arg2==105))
				activity.showError(108);
			else if((msg.arg1==2)&&(msg.arg2==106))
				activity.showError(109);
			else if((msg.arg1==2)&&(msg.arg2==107))
				activity.showError(110);
		}else if(msg.what==302){
			if(msg.arg2==201)
				activity.showError(204);
		}else if(msg.what==303){
			if(msg.arg2==201)
				activity.showError(203);
		}else if(msg.what==1301){
			// what 1301 shows 401, while what 1201, 1202 or 1203 all share 403.
			activity.showError(401);
		}else if((msg.what==1201) ||(msg.what==1203)||(msg.what==1202))
			activity.showError(403);
	}
}
