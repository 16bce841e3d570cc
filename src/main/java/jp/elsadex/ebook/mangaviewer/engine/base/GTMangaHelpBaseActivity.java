/*
 * Shows the help string in a TextView inside a ScrollView, so help longer than the screen can be
 * scrolled; the views are built in code, not from a layout.
 */
package jp.elsadex.ebook.mangaviewer.engine.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Help screen: shows the help text.
 */
public class GTMangaHelpBaseActivity extends Activity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    TextView text = new TextView(this);
    text.setText(Strings.helpText);
    ScrollView view = new ScrollView(this);
    view.addView(text);
    setContentView(view);
  }
}
