/*
 * Keeps three SQLite tables in one file: history and bookmark store title and url pairs, and
 * download stores each download's fields. History and bookmark share the private insert, lookup
 * and read helpers, which expect queries to select title then url. Every call opens the database
 * through getWritableDatabase or getReadableDatabase, and the tables are created on first use via
 * onCreate.
 */
package com.belvolix.videodownload.mydown.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvolix.videodownload.mydown.model.ItemDownload;
import com.belvolix.videodownload.mydown.model.WebDetail;

import java.util.ArrayList;

/* The app's database: browsing history, bookmarks and downloads. */
public class DBConnect extends SQLiteOpenHelper {
    private static final String HISTORY = "history";
    private static final String BOOKMARK = "bookmark";
    private static final String DOWNLOAD = "download";

    public DBConnect(Context context) {
        // Version 1; raising it makes SQLiteOpenHelper call onUpgrade, which changes nothing.
        super(context, "downloader.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The AUTOINCREMENT ids give insertion order, which the ORDER BY id queries below use as
        // age.
        db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT)");
        db.execSQL("CREATE TABLE bookmark (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT)");
        db.execSQL("CREATE TABLE download (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, url TEXT, path TEXT,"
                + " progress INTEGER, mode INTEGER, size REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void addWebDetail(String table, WebDetail detail) {
        ContentValues values = new ContentValues();
        values.put("title", detail.getTitle());
        values.put("url", detail.getUrl());
        getWritableDatabase().insert(table, null, values);
    }

    private boolean containUrl(String table, String url) {
        // Counts matching rows rather than loading them; duplicate urls are possible because the
        // add methods never check first.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), table, "url = ?", new String[]{url}) > 0;
    }

    private ArrayList<WebDetail> getWebDetails(String sql, String... args) {
        ArrayList<WebDetail> list = new ArrayList<>();
        // Column 0 must be the title and column 1 the url, which every caller's SELECT keeps.
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        while (cursor.moveToNext()) {
            WebDetail detail = new WebDetail();
            detail.setTitle(cursor.getString(0));
            detail.setUrl(cursor.getString(1));
            list.add(detail);
        }
        cursor.close();
        return list;
    }

    public void addItemHistory(WebDetail detail) {
        addWebDetail(HISTORY, detail);
    }

    public boolean containItemHistory(String url) {
        return containUrl(HISTORY, url);
    }

    public void deleteHistory(String url) {
        getWritableDatabase().delete(HISTORY, "url = ?", new String[]{url});
    }

    public void clearAllHistory() {
        getWritableDatabase().delete(HISTORY, null, null);
    }

    /* Newest first. */
    public ArrayList<WebDetail> getAllHistory() {
        return getWebDetails("SELECT title, url FROM history ORDER BY id DESC");
    }

    public String getLastHistoryUrl() {
        ArrayList<WebDetail> list = getWebDetails("SELECT title, url FROM history ORDER BY id DESC LIMIT 1");
        // An empty history gives an empty string, not null.
        return list.isEmpty() ? "" : list.get(0).getUrl();
    }

    public void addItemBookmark(WebDetail detail) {
        addWebDetail(BOOKMARK, detail);
    }

    public boolean containItemBookmark(String url) {
        return containUrl(BOOKMARK, url);
    }

    public ArrayList<WebDetail> getAllBookmark() {
        // Oldest first, the reverse of history.
        return getWebDetails("SELECT title, url FROM bookmark ORDER BY id");
    }

    /* The history and bookmark entries whose url or title holds the text. */
    public ArrayList<WebDetail> getListSuggest(String text) {
        // The text is a bound argument, not spliced into the SQL, but % and _ typed in it still
        // act as LIKE wildcards. Example: text tube gives %tube% and matches any url or title
        // containing it. UNION also drops rows whose title and url are the same in both tables, so
        // a bookmarked page that is also in history is suggested once.
        String like = "%" + text + "%";
        return getWebDetails("SELECT title, url FROM history WHERE url LIKE ? OR title LIKE ?"
                + " UNION SELECT title, url FROM bookmark WHERE url LIKE ? OR title LIKE ?", like, like, like, like);
    }

    /* Adds a download and returns its id. */
    public long addItemDownload(ItemDownload item) {
        ContentValues values = new ContentValues();
        values.put("name", item.getName());
        values.put("url", item.getUrl());
        values.put("path", item.getPath());
        values.put("progress", item.getProgress());
        values.put("mode", item.getMode());
        values.put("size", item.getSize());
        // Returns the new row id, or -1 if the insert fails; DownloadService stores this as the
        // item's id.
        return getWritableDatabase().insert(DOWNLOAD, null, values);
    }

    public void updateItemDownload(ItemDownload item) {
        ContentValues values = new ContentValues();
        values.put("progress", item.getProgress());
        values.put("size", item.getSize());
        // Only progress and size change; the row is found by the id that addItemDownload returned.
        getWritableDatabase().update(DOWNLOAD, values, "id = ?", new String[]{String.valueOf(item.getId())});
    }

    public ArrayList<ItemDownload> getAllItemDownloads(int mode) {
        ArrayList<ItemDownload> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id, name, url, path, progress, mode, size FROM download"
                + " WHERE mode = ? ORDER BY id", new String[]{String.valueOf(mode)});
        while (cursor.moveToNext()) {
            ItemDownload item = new ItemDownload();
            item.setId(cursor.getInt(0));
            item.setName(cursor.getString(1));
            item.setUrl(cursor.getString(2));
            item.setPath(cursor.getString(3));
            item.setProgress(cursor.getInt(4));
            item.setMode(cursor.getInt(5));
            // REAL is read back as float, so sizes keep about seven significant digits.
            item.setSize(cursor.getFloat(6));
            list.add(item);
        }
        cursor.close();
        return list;
    }

    public void deleteAllItemDownloads(int mode) {
        // Removes every download of that mode, not single rows.
        getWritableDatabase().delete(DOWNLOAD, "mode = ?", new String[]{String.valueOf(mode)});
    }
}
