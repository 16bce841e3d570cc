/*
 * Builds one alert with the standard alert title, the error message for a numeric code with that
 * code filled into the message format, and an OK button that closes it; show and dismiss act on
 * that one dialog.
 */
package jp.elsadex.ebook.mangaviewer.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import jp.elsadex.ebook.mangaviewer.engine.base.Strings;

/**
 * Shows an error by its code; OK closes it.
 */
public final class ErrorDialog {
	private AlertDialog dialog;

	public ErrorDialog(Activity activity, int code) {
		dialog = new AlertDialog.Builder(activity)
				.setTitle(android.R.string.dialog_alert_title)
				.setMessage(activity.getString(Strings.errorMessage, code))
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}

	public final void show() {
		dialog.show();
	}

	public final void dismiss() {
		dialog.dismiss();
	}
}
