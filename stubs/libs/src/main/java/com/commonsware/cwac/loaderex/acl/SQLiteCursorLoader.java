// Stand-in for CWAC LoaderEx (com.commonsware.cwac:loaderex), not served here: its SQLiteCursorLoader.
package com.commonsware.cwac.loaderex.acl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import androidx.loader.content.CursorLoader;

/**
 * A cursor loader over a database instead of a content provider: each load runs the raw query
 * with its arguments on the helper's database. CursorLoader keeps the cursors' lifecycle.
 */
public class SQLiteCursorLoader extends CursorLoader {
    private final SQLiteOpenHelper db;
    private final String rawQuery;
    private final String[] args;

    public SQLiteCursorLoader(Context context, SQLiteOpenHelper db, String rawQuery, String[] args) {
        super(context);
        this.db = db;
        this.rawQuery = rawQuery;
        this.args = args;
    }

    @Override
    public Cursor loadInBackground() {
        return db.getReadableDatabase().rawQuery(rawQuery, args);
    }
}
