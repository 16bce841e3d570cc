/*
 * Builds the version 1 SQLite schema for per-content data in six tables: load state, reading
 * position, cut sets, cuts, page sizes and flags, and resources. SQLiteOpenHelper calls onCreate
 * only when the database file does not yet exist, and the statements run in order with no error
 * handling of their own. onUpgrade does nothing, so raising the version number would keep the old
 * tables unchanged.
 */
package jp.elsadex.ebook.mangaviewer.engine.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * ページDB生成用のヘルパークラス．
 */
public final class PageDatabaseHelper extends SQLiteOpenHelper {
    public PageDatabaseHelper(final Context context, final String name) {
        // Null selects the default cursor factory; the schema version is fixed at 1.
        super(context, name, null, 1);
    }

    @Override
    public final void onCreate(final SQLiteDatabase db) {
        // 読み込み済みかどうかを格納するテーブル．
        String sql = "CREATE TABLE loaded (cid INTEGER PRIMARY KEY, uuid TEXT, isdirectionltr BOOLEAN, isloaded BOOLEAN)";
        // cid alone is the key, so each content id has one load row and, below, one reading
        // position row.
        db.execSQL(sql);
        
        // 読書位置を保持するテーブル．
        sql = "CREATE TABLE readingpoint (cid INTEGER PRIMARY KEY, pageid INTEGER, cutid INTEGER, readby INTEGER)";
        db.execSQL(sql);
        
        // カットセットを保持するテーブル．
        sql = "CREATE TABLE cutsets (cid INTEGER, cutsetid INTEGER, targets TEXT, width INTEGER, height INTEGER, isdefault BOOLEAN,isselected BOOLEAN,PRIMARY KEY(cid, cutsetid))";
        // Keying on (cid, cutsetid) lets one content id hold several cut sets.
        db.execSQL(sql);
        
        // カットを保持するテーブル．
        sql = "CREATE TABLE cuts (cid INTEGER, cutsetid INTEGER, pageid INTEGER, cutid INTEGER, top INTEGER, left INTEGER, width INTEGER, height INTEGER, effect TEXT,PRIMARY KEY(cid, cutsetid, cutid))";
        // The key is (cid, cutsetid, cutid), so pageid is a plain column and the same cutid may
        // recur in different cut sets.
        db.execSQL(sql);
        
        // ページ情報を保持するテーブル．
        sql = "CREATE TABLE pages (cid INTEGER, pageid INTEGER, width INTEGER, height INTEGER, cover BOOLEAN, colophon BOOLEAN, ads BOOLEAN, PRIMARY KEY(cid, pageid));";
        db.execSQL(sql);
        
        // リソースを保持するテーブル．
        sql = "CREATE TABLE resources (cid INTEGER, properties TEXT, href TEXT, id TEXT, fallback TEXT, mediatype TEXT, PRIMARY KEY(cid, id));";
        db.execSQL(sql);
    }

    /**
     * With the version fixed at 1 in the constructor, this runs only if that number is changed.
     */
    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // 何もしない．
    }
}
