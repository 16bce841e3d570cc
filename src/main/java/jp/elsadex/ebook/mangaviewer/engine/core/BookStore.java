/*
 * Holds one book's manifest items, pages and cut sets, and writes them to or rebuilds them from
 * SQLite tables that all share the cid assigned in the loaded table. startLoading resets the
 * in-memory state and hands the container stream and handler to a StreamLoadTask on a new thread.
 * open instead refills that state from rows stored for a book. classifyItems and validateCutSets
 * check the in-memory state and return 0 or an error code. saveManifest and saveLayout each write
 * their part in one transaction and return 201 on SQLException. A saved reading position is kept
 * as one row per book and is deleted when read back.
 */
package jp.elsadex.ebook.mangaviewer.engine.core;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import jp.elsadex.ebook.mangaviewer.engine.core.animation.EffectType;

/**
 * Keeps one book's manifest, pages and cut sets in memory and mirrors them into a SQLite database
 * keyed by the book's cid. setStorageName and setResourceLoader must both succeed before
 * startLoading.
 */
public final class BookStore {
    /**
     * Set only by setStorageName with a non-empty name; startLoading throws while it is false.
     */
    private boolean storageNameSet;
    /**
     * Set only by setResourceLoader with a non-null loader; startLoading throws while it is false.
     */
    private boolean loaderSet;
    /**
     * Null until setStorageName succeeds, so every database method here needs that call first.
     */
    private PageDatabaseHelper database;
    ImageSource resourceLoader;

    /**
     * The uuid looked up in the loaded table to find the book's cid.
     */
    String bookId;
    /**
     * Filled by classifyItems with the item PageNameMatcher reports as the cover.
     */
    ManifestItem cover;
    ArrayList items;
    /**
     * Keyed by the page number PageNameMatcher extracts, not by the item's id; the cover item is
     * not put here.
     */
    private HashMap itemsById;
    PageList pages;
    ArrayList cutSets;
    /**
     * Stored as isdirectionltr 1 or 0 and restored by open.
     */
    boolean leftToRight;
    PageTurnHelper listener;
    private Context context;

    /**
     * resetState makes the collections non-null at once, while the database stays null until
     * setStorageName.
     */
    public BookStore(Context context) {
        this.context = context;
        this.resetState();
        this.storageNameSet = false;
        this.loaderSet = false;
    }

    // Returns 0 when a cover item was found, 301 otherwise.
    final int classifyItems() {
        int result = 0;
        boolean foundCover = false;
        PageNameMatcher matcher = new PageNameMatcher();
        for (Object element : items) {
            ManifestItem item = (ManifestItem) element;
            // When several items match as cover the last one is kept, and a repeated page number
            // replaces the earlier item in itemsById.
            int matchResult = matcher.matchEntry(item);
            // 1: cover item, 2: numbered page item
            if (matchResult == 1) {
                cover = item;
                foundCover = true;
            } else if (matchResult == 2) {
                itemsById.put(matcher.getPageNumber(), item);
            }
        }
        if (foundCover == false) {
            result = 301;
        }
        return result;
    }

    // Returns 0 when every cut set is sorted by page and covers every page, otherwise an error code.
    final int validateCutSets() {
        int result = 0;
        // Codes: 103 no pages, 106 an empty cut set or a page with no cut, 107 a cut set whose
        // page ids go down, 105 a cut whose page id is below the page being matched. With no cut
        // sets at all the result is 0.
        if (pages == null || pages.getPages().size() == 0) {
            return 103;
        }
        for (Object element : cutSets) {
            CutList cutList = (CutList) element;
            ArrayList cuts = cutList.getCuts();
            if (cuts == null || cuts.size() == 0) {
                result = 106;
                // Leaves the loop at once, so later cut sets are not checked once one is empty.
                break;
            }
            // First pass checks that page ids never decrease: cuts on pages 1, 1, 2 pass, while 1,
            // 3, 2 return 107 when the 2 is reached.
            int maxPageId = 0;
            int length = cuts.size();
            for (int j = 0; j < length; j++) {
                if (j == 0) {
                    maxPageId = ((CutFrame) cuts.get(j)).getPageId();
                } else {
                    if (((CutFrame) cuts.get(j)).getPageId() < maxPageId) {
                        return 107;
                    }
                    if (((CutFrame) cuts.get(j)).getPageId() > maxPageId) {
                        maxPageId = ((CutFrame) cuts.get(j)).getPageId();
                    }
                }
            }
            // Second pass walks pages and cuts together, so pages must be in ascending id order.
            // Pages 1, 2, 3 with cuts 1, 1, 2, 3 give counts 2, 1, 1 and pass; cuts 1, 3 stop at
            // page 2 with count 0 and return 106; pages 1, 3 with cuts 1, 2, 3 find cut 2 below
            // page 3 and return 105.
            int j = 0;
            for (Object pageElement : pages.getPages()) {
                PageInfo page = (PageInfo) pageElement;
                int cutCount = 0;
                if (j < length && page.getPageId() > ((CutFrame) cuts.get(j)).getPageId()) {
                    return 105;
                }
                while(j < length && page.getPageId() == ((CutFrame) cuts.get(j)).getPageId()) {
                    j += 1;
                    cutCount++;
                }
                if (cutCount == 0) {
                    return 106;
                }
            }
        }
        return result;
    }

    /**
     * Returns -1 when no loaded row has this uuid; queries made with that cid then match no rows.
     */
    private static int findCid(SQLiteDatabase db, String uuid) {
        int cid = -1;
        Cursor cursor = db.rawQuery("SELECT cid FROM loaded WHERE uuid=?", new String[]{uuid});
        if (cursor.moveToNext()) {
            cid = (int) cursor.getLong(0);
        }
        cursor.close();
        return cid;
    }

    /**
     * Replaces everything stored for this book, so it must run before saveLayout, which writes
     * under the cid created here.
     */
    final int saveManifest() {
        int result = 0;
        SQLiteDatabase db = this.database.getWritableDatabase();
        db.beginTransaction();
        try {
            // For a book never saved before, cid is -1 here and the deletes below remove nothing.
            int cid = findCid(db, this.bookId);
            SQLiteStatement statement = db.compileStatement("DELETE FROM loaded WHERE cid=?");
            statement.bindLong(1, cid);
            statement.execute();
            statement = db.compileStatement("DELETE FROM cutsets WHERE cid=?");
            statement.bindLong(1, cid);
            statement.execute();
            statement = db.compileStatement("DELETE FROM cuts WHERE cid=?");
            statement.bindLong(1, cid);
            statement.execute();
            statement = db.compileStatement("DELETE FROM pages WHERE cid=?");
            statement.bindLong(1, cid);
            statement.execute();
            statement = db.compileStatement("DELETE FROM readingpoint WHERE cid=?");
            statement.bindLong(1, cid);
            statement.execute();
            statement = db.compileStatement("DELETE FROM resources WHERE cid=?");
            statement.bindLong(1, cid);
            statement.execute();

            // isloaded starts at 0, so isLoaded reports false until saveLayout commits.
            statement = db.compileStatement("INSERT INTO loaded (cid, uuid, isdirectionltr, isloaded) VALUES (?, ?, ?, 0)");
            // The cid is left for the database to fill in and is read back below so the resources
            // rows use the new value.
            statement.bindNull(1);
            statement.bindString(2, this.bookId);
            statement.bindLong(3, (this.leftToRight ? 1 : 0));
            statement.execute();

            cid = findCid(db, this.bookId);
            statement = db.compileStatement("INSERT INTO resources (cid, properties, href, id, fallback, mediatype) VALUES (?, ?, ?, ?, ?, ?)");
            for (Object element : items) {
                ManifestItem manifestItem = (ManifestItem) element;
                statement.bindLong(1, cid);
                // Absent strings are bound as SQL NULL because bindString does not accept null.
                if (manifestItem.getProperties() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, manifestItem.getProperties());
                }
                if (manifestItem.getHref() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, manifestItem.getHref());
                }
                if (manifestItem.getId() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, manifestItem.getId());
                }
                if (manifestItem.getFallback() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, manifestItem.getFallback());
                }
                if (manifestItem.getMediaType() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, manifestItem.getMediaType());
                }
                statement.execute();
            }
            // Reached only when every statement succeeded; otherwise endTransaction rolls back and
            // the rows stored before remain.
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            result = 201;
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Adds cut set, cut and page rows without deleting any, relying on the deletes in
     * saveManifest, then marks the book loaded in the same transaction.
     */
    final int saveLayout() {
        int result = 0;
        SQLiteDatabase db = this.database.getWritableDatabase();
        db.beginTransaction();
        try {
            int cid = findCid(db, this.bookId);
            SQLiteStatement insertCutSet = db.compileStatement("INSERT INTO cutsets (cid, cutsetid, targets, width, height, isdefault, isselected) VALUES (?, ?, ?, ?, ?, ?, ?)");
            SQLiteStatement insertCut = db.compileStatement("INSERT INTO cuts (cid, cutsetid, pageid, cutid, top, left, width, height, effect) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
            for (Object element : cutSets) {
                CutList cutList = (CutList) element;
                insertCutSet.bindLong(1, cid);
                // The cut set's index is its cutsetid; open uses it to fetch the cuts belonging to
                // each set.
                insertCutSet.bindLong(2, cutList.getCurrentIndex());
                insertCutSet.bindString(3, cutList.getTitle());
                insertCutSet.bindLong(4, cutList.getCutWidth());
                insertCutSet.bindLong(5, cutList.getCutHeight());
                int isdefault = 0;
                // isdefault is 1 only when the title, split on single spaces, holds the exact
                // token "default": "default landscape" gives 1, "defaults" gives 0.
                for (String token : cutList.getTitle().split(" ")) {
                    if (token.equals("default")) {
                        isdefault = 1;
                        break;
                    }
                }
                insertCutSet.bindLong(6, isdefault);
                // isselected is always written as 0.
                insertCutSet.bindLong(7, 0);
                insertCutSet.execute();

                for (Object cutElement : cutList.getCuts()) {
                    CutFrame cutFrame = (CutFrame) cutElement;
                    insertCut.bindLong(1, cid);
                    insertCut.bindLong(2, cutList.getCurrentIndex());
                    insertCut.bindLong(3, cutFrame.getPageId());
                    insertCut.bindLong(4, cutFrame.getCutIndex());
                    insertCut.bindLong(5, cutFrame.getTop());
                    insertCut.bindLong(6, cutFrame.getLeft());
                    insertCut.bindLong(7, cutFrame.getWidth());
                    insertCut.bindLong(8, cutFrame.getHeight());
                    // open parses this text back with EffectType.valueOf, so it must match a
                    // constant name.
                    insertCut.bindString(9, cutFrame.getEffect().toString());
                    insertCut.execute();
                }
            }
            SQLiteStatement insertPage = db.compileStatement("INSERT INTO pages (cid, pageid, width, height, cover, colophon, ads) VALUES (?, ?, ?, ?, ?, ?, ?)");
            for (Object element : pages.getPages()) {
                PageInfo pageInfo = (PageInfo) element;
                insertPage.bindLong(1, cid);
                insertPage.bindLong(2, pageInfo.getPageId());
                insertPage.bindLong(3, pageInfo.getWidth());
                insertPage.bindLong(4, pageInfo.getHeight());
                // open reads the cover and colophon columns back in the same positions. The ads
                // column is never bound, so it stays null.
                insertPage.bindLong(5, (pageInfo.isCover() ? 1 : 0));
                insertPage.bindLong(6, (pageInfo.isColophon() ? 1 : 0));
                insertPage.execute();
            }
            // Done last inside the transaction, so a book counts as loaded only when all its
            // layout rows were committed with it.
            SQLiteStatement markLoaded = db.compileStatement("UPDATE loaded SET isloaded=1 WHERE cid=?");
            markLoaded.bindLong(1, cid);
            markLoaded.execute();
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            result = 201;
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Clears only in-memory book data; the database helper, loader, listener and the two flags are
     * kept.
     */
    private void resetState() {
        this.items = new ArrayList();
        this.itemsById = new HashMap();
        this.bookId = null;
        this.pages = new PageList();
        this.cutSets = new ArrayList();
        this.leftToRight = false;
    }

    /**
     * Returns as soon as the thread starts; the reset happens on the calling thread before the
     * task runs.
     */
    public final void startLoading(InputStream container_xml, Handler handler) {
        if (!this.storageNameSet) {
            throw new EngineException("Database name unspecified: call setStorageName() before call setResourceList() or setPackageDocument()");
        }
        if (!this.loaderSet) {
            throw new EngineException("ResourceLoader unspecified: call setResourceLoader() before call setResourceList() or setPackageDocument()");
        }
        this.resetState();
        new Thread(new StreamLoadTask(this, container_xml, handler)).start();
    }


    /**
     * A null or empty name is ignored and leaves any earlier helper and flag in place; a later
     * valid name replaces the helper.
     */
    public final void setStorageName(String dbname) {
        if (dbname == null || dbname.isEmpty()) {
            return;
        }
        this.database = new PageDatabaseHelper(this.context, dbname);
        this.storageNameSet = true;
    }

    protected final void setListener(PageTurnHelper listener) {
        this.listener = listener;
    }

    /**
     * Finds the cid from the position's own name, not from bookId. readby is stored as 1 for
     * EYE_TRACE, 2 for PAGE and 3 for any other mode, and SQLException is not caught here.
     */
    protected final void saveReadingPoint(PagePosition posdata) {
        SQLiteDatabase db = this.database.getWritableDatabase();
        db.beginTransaction();
        try {
            int cid = findCid(db, posdata.getName());
            Cursor cursor = db.rawQuery("SELECT pageid, cutid, readby FROM readingpoint WHERE cid=?", new String[]{String.valueOf(cid)});
            // Old rows are removed first so at most one reading point remains per book.
            if (cursor.getCount() > 0) {
                deleteReadingPoint(db, cid);
            }
            cursor.close();

            SQLiteStatement statement = db.compileStatement("INSERT INTO readingpoint (cid, pageid, cutid, readby) VALUES (?, ?, ?, ?)");
            statement.bindLong(1, cid);
            statement.bindLong(2, posdata.getPageId());
            statement.bindLong(3, posdata.getCutId());
            ViewMode mode = posdata.getMode();
            if (mode == ViewMode.EYE_TRACE) {
                statement.bindLong(4, 1);
            } else if (mode == ViewMode.PAGE) {
                statement.bindLong(4, 2);
            } else {
                statement.bindLong(4, 3);
            }
            statement.execute();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void deleteReadingPoint(SQLiteDatabase db, int cid) {
        SQLiteStatement stm = db.compileStatement("DELETE FROM readingpoint WHERE cid=?");
        stm.bindLong(1, cid);
        stm.execute();
    }

    /**
     * A null loader is ignored, leaving any earlier loader and the flag as they were.
     */
    public final void setResourceLoader(ImageSource loader) {
        if (loader == null) {
            return;
        }
        this.resourceLoader = loader;
        this.loaderSet = true;
    }

    protected final boolean isStorageNameSet() {
        return this.storageNameSet;
    }

    public final void notifyListener() {
        if (this.listener != null) {
            this.listener.endPageTurn();
        }
    }

    /**
     * True only after saveLayout has committed for this uuid, since only then is isloaded 1.
     */
    public final boolean isLoaded(String bookId) {
        boolean result = false;
        SQLiteDatabase db = this.database.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT cid FROM loaded WHERE uuid=? AND isloaded=1", new String[]{bookId});
        if (cursor.getCount() > 0) {
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Returns null when no row exists or on SQLException. On success the row is deleted in the
     * same transaction, so a second call returns null until a position is saved again.
     */
    protected final PagePosition loadReadingPoint() {
        PagePosition posdata = new PagePosition();
        SQLiteDatabase db = this.database.getWritableDatabase();
        db.beginTransaction();
        try {
            int cid = findCid(db, this.bookId);
            Cursor cursor = db.rawQuery("SELECT pageid, cutid, readby FROM readingpoint WHERE cid=?", new String[]{String.valueOf(cid)});
            posdata.setName(this.bookId);
            // Only the first row is used.
            if (cursor.moveToNext()) {
                posdata.setPageId((int) cursor.getLong(0));
                posdata.setCutId((int) cursor.getLong(1));
                int mode = (int) cursor.getLong(2);
                ViewMode vm = null;
                // Reverses the codes of saveReadingPoint; 3 and any other value become VERTICAL.
                if (mode == 1) {
                    vm = ViewMode.EYE_TRACE;
                } else if (mode == 2) {
                    vm = ViewMode.PAGE;
                } else {
                    vm = ViewMode.VERTICAL;
                }

                posdata.setMode(vm);
                deleteReadingPoint(db, cid);
                cursor.close();
                db.setTransactionSuccessful();
            } else {
                cursor.close();
                posdata = null;
            }
        } catch (SQLException e) {
            posdata = null;
        } finally {
            db.endTransaction();
        }
        return posdata;
    }

    /**
     * Rebuilds state in this order: direction, resources checked by classifyItems, cut sets with
     * their cuts, pages, then validateCutSets. It returns false at the first failure, keeping
     * whatever was filled in up to then, and bookId stays set.
     */
    public final boolean open(String bookId) {
        boolean result = false;
        Cursor cursor = null;
        Cursor cutCursor = null;
        SQLiteDatabase db = this.database.getReadableDatabase();
        this.resetState();
        try {
            this.bookId = bookId;
            // An unknown book gives cid -1, no resource rows, and so 301 from classifyItems,
            // making open return false.
            int cid = findCid(db, bookId);

            cursor = db.rawQuery("SELECT isdirectionltr FROM loaded WHERE cid=? AND isdirectionltr=1", new String[]{String.valueOf(cid)});
            this.leftToRight = (cursor.getCount() > 0);
            cursor.close();

            cursor = db.rawQuery("SELECT properties, href, id, fallback, mediatype FROM resources WHERE cid=?", new String[]{String.valueOf(cid)});
            while (cursor.moveToNext()) {
                ManifestItem manifestItem = new ManifestItem();
                manifestItem.setProperties(cursor.getString(0));
                manifestItem.setHref(cursor.getString(1));
                manifestItem.setId(cursor.getString(2));
                manifestItem.setFallback(cursor.getString(3));
                manifestItem.setMediaType(cursor.getString(4));
                items.add(manifestItem);
            }
            cursor.close();

            int status = classifyItems();
            if (status != 0) {
                return result;
            }
            cursor = db.rawQuery("SELECT cutsetid, targets, width, height FROM cutsets WHERE cid=?", new String[]{String.valueOf(cid)});
            while (cursor.moveToNext()) {
                CutList cutList = new CutList();
                ArrayList cuts = new ArrayList();
                cutList.setCurrentIndex((int) cursor.getLong(0));
                cutList.setTitle(cursor.getString(1));
                cutList.setCutWidth((int) cursor.getLong(2));
                cutList.setCutHeight((int) cursor.getLong(3));

                // No ORDER BY is given, so cuts arrive in the order SQLite returns them;
                // validateCutSets then requires their page ids never to decrease.
                cutCursor = db.rawQuery("SELECT pageid, cutid, top, left, width, height, effect FROM cuts WHERE cid=? AND cutsetid=?", new String[]{String.valueOf(cid), String.valueOf(cutList.getCurrentIndex())});
                while (cutCursor.moveToNext()) {
                    CutFrame cutFrame = new CutFrame();
                    cutFrame.setPageId((int) cutCursor.getLong(0));
                    cutFrame.setCutIndex((int) cutCursor.getLong(1));
                    cutFrame.setTop((int) cutCursor.getLong(2));
                    cutFrame.setLeft((int) cutCursor.getLong(3));
                    cutFrame.setWidth((int) cutCursor.getLong(4));
                    cutFrame.setHeight((int) cutCursor.getLong(5));
                    // A stored name with no matching constant throws IllegalArgumentException,
                    // which the SQLException handler below does not catch.
                    cutFrame.setEffect(EffectType.valueOf(cutCursor.getString(6)));
                    cuts.add(cutFrame);
                }
                cutCursor.close();

                // A non-zero result makes open return false; the outer cursor is closed first.
                status = cutList.indexCuts(cuts);
                if (status == 0) {
                    this.cutSets.add(cutList);
                } else {
                    cursor.close();
                    return result;
                }
            }
            cursor.close();

            // The ads column is selected but never read.
            cursor = db.rawQuery("SELECT pageid, width, height, cover, colophon, ads FROM pages WHERE cid=?", new String[]{String.valueOf(cid)});
            ArrayList pages = new ArrayList();
            while (cursor.moveToNext()) {
                PageInfo pageInfo = new PageInfo();
                pageInfo.setPageId((int) cursor.getLong(0));
                pageInfo.setWidth((int) cursor.getLong(1));
                pageInfo.setHeight((int) cursor.getLong(2));
                pageInfo.setCover((int) cursor.getLong(3) == 1);
                pageInfo.setColophon((int) cursor.getLong(4) == 1);
                pages.add(pageInfo);
            }
            cursor.close();
            
            if (this.pages.setPages(pages) != 0) {
                return result;
            }
        } catch (SQLException ex) {
            return result;
        }
        // Runs on the data just loaded; only here does open return true and tell the listener to
        // refresh and begin a page turn.
        if (this.validateCutSets() == 0) {
            result = true;
            if (this.listener != null) {
                this.listener.refreshViews();
                this.listener.beginPageTurn();
            }
        }
        return result;
    }

    public final String getBookId() {
        return this.bookId;
    }

    public final boolean isLeftToRight() {
        return this.leftToRight;
    }

    protected final PageList getPages() {
        return this.pages;
    }

    protected final ArrayList getCutSets() {
        return this.cutSets;
    }

    /**
     * Returns the live map; resetState installs a new one, so a reference taken before a later
     * open or startLoading no longer reflects the store.
     */
    protected final HashMap getItemsById() {
        return this.itemsById;
    }
}
