/*
 * Answers a dialog choice. Id 0 runs the activity's selected action, then shows a result message.
 * Id 1 cancels the dialog. Any other id does nothing.
 */
package jp.elsadex.ebook.mangaviewer.engine.base;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener
{
  final GTMangaViewerBaseActivity activity;

  DialogClickListener(GTMangaViewerBaseActivity a)
  {
    activity = a;
  }

  @Override
  public final void onClick(DialogInterface dialog, int id)
  {
    switch (id)
    {
      case 0:
      {
        activity.runSelectedAction();
        activity.buildMessage(activity.getResources().getString(Strings.dialogResultMessage)).show();
        break;
      }

      case 1:
      {
        dialog.cancel();
        break;
      }
    }
  }
}
