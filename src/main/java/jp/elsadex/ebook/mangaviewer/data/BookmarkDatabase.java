/*
 * Stores bookmarks in one SQLite table, bookmarks, with one row per bookmark holding the book id,
 * page, date text and type. loadBookmarks turns a book's rows back into BookmarkEntry objects, and
 * saveBookmarks replaces them. Saving deletes all of the book's rows before it inserts the list,
 * so callers must pass the whole list each time, not only a new entry.
 */
package jp.elsadex.ebook.mangaviewer.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import jp.elsadex.ebook.mangaviewer.engine.base.BookmarkEntry;

/**
 * Keeps each book's bookmarks, keyed by the book's id.
 */
public final class BookmarkDatabase extends SQLiteOpenHelper {

    public BookmarkDatabase(final Context context, final String name) {
        // Schema version 1 with no cursor factory; onCreate runs only when the database file does
        // not exist yet.
        super(context, name, null, 1);
    }

    @Override
    public final void onCreate(final SQLiteDatabase db) {
        // The table has no key or index, so a book id may appear in many rows and a duplicate page
        // is stored as given.
        db.execSQL("CREATE TABLE bookmarks (mangaid TEXT, page INTEGER, date TEXT, type INTEGER)");
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // 何もしない．
    }

    /**
     * Returns the book's bookmarks, or null when they cannot be read.
     */
    public final ArrayList loadBookmarks(final String mangaId) {
        // Rows come back in the order the query yields them, since there is no ORDER BY.
        ArrayList bookmarks = new ArrayList();
        try {
            Cursor cur = getReadableDatabase().rawQuery(
                    "SELECT page, date, type FROM bookmarks WHERE mangaid=?", new String[]{mangaId});
            while (cur.moveToNext()) {
                BookmarkEntry entry = new BookmarkEntry();
                entry.setPage(cur.getInt(0));
                entry.setDate(cur.getString(1));
                entry.setType(cur.getInt(2));
                bookmarks.add(entry);
            }
            cur.close();
        } catch (SQLException e) {
            // On failure this returns null, not an empty list, so callers can tell "no bookmarks"
            // (empty) apart from "cannot read" (null).
            return null;
        }
        return bookmarks;
    }

    /**
     * Replaces the book's bookmarks with the given ones; false when they cannot be written.
     */
    public final boolean saveBookmarks(final String mangaId, final ArrayList bookmarks) {
        SQLiteDatabase db;
        try {
            db = getWritableDatabase();
        } catch (SQLException e) {
            return false;
        }
        // The delete and every insert share one transaction. If anything throws before
        // setTransactionSuccessful, endTransaction in the finally block rolls back, and the book
        // keeps its old bookmarks instead of a partial list.
        db.beginTransaction();
        try {
            db.delete("bookmarks", "mangaid=?", new String[]{mangaId});
            for (Object element : bookmarks) {
                // Each element must be a BookmarkEntry; any other type throws ClassCastException,
                // which is not caught here, but the finally block still rolls back.
                BookmarkEntry entry = (BookmarkEntry) element;
                ContentValues values = new ContentValues();
                values.put("mangaid", mangaId);
                values.put("page", entry.getPage());
                values.put("date", entry.getDate());
                values.put("type", entry.getType());
                // insertOrThrow throws on failure, unlike insert, so the catch below sees a failed
                // row and the transaction rolls back.
                db.insertOrThrow("bookmarks", null, values);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            return false;
        } finally {
            db.endTransaction();
        }
    }
}
