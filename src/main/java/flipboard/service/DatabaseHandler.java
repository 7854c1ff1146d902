/*
 * Runs one database task. run sets the database and table, calls the subclass's execute, and
 * afterwards always closes the last cursor and drops the database, even if execute throws. Within
 * execute, query opens a cursor that the column getters read by column name. Each getter returns
 * null, 0 or false for an absent column or SQL NULL. insert, update and delete act on the task's
 * table. The handler keeps state between calls, so one instance runs one task at a time.
 */
package flipboard.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * One task on one table of the local database, run by FlipboardManager.runDatabaseTask or
 * executeDatabaseTask. Subclasses implement execute() with the helpers below; values always go
 * in as parameters. The cursor of the last query is closed when the task ends.
 */
public abstract class DatabaseHandler {
    public SQLiteDatabase database;
    public String table;
    public Cursor cursor;

    protected abstract void execute();

    final void run(SQLiteDatabase database, String table) {
        this.database = database;
        this.table = table;
        try {
            execute();
        } finally {
            closeCursor();
            // Helpers work only while run is active; afterwards database is null.
            this.database = null;
        }
    }

    private void closeCursor() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    /**
     * Runs a query; its rows are read through {@link #cursor} and the get methods.
     */
    public final void query(String sql, String... args) {
        // Only one cursor is open at a time: a new query closes the previous one, so read all
        // needed rows before querying again.
        closeCursor();
        cursor = database.rawQuery(sql, args);
    }

    public final boolean tableExists(String name) {
        // Uses its own short-lived cursor, so it doesn't disturb the query cursor the getters
        // read.
        Cursor c = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{name});
        try {
            return c.moveToNext();
        } finally {
            c.close();
        }
    }

    private int column(String name) {
        return cursor.getColumnIndex(name);
    }

    public final boolean isNull(String name) {
        int index = column(name);
        // A column missing from the result counts as null, just like a stored NULL.
        return index < 0 || cursor.isNull(index);
    }

    public final String getString(String name) {
        int index = column(name);
        if (index < 0 || cursor.isNull(index)) {
            return null;
        }
        if (cursor.getType(index) == Cursor.FIELD_TYPE_BLOB) {
            // Blob bytes are decoded with the platform default charset.
            return new String(cursor.getBlob(index));
        }
        return cursor.getString(index);
    }

    public final byte[] getBlob(String name) {
        int index = column(name);
        if (index < 0 || cursor.isNull(index)) {
            return null;
        }
        if (cursor.getType(index) == Cursor.FIELD_TYPE_STRING) {
            // Text stored where bytes are expected is encoded with the default charset, so JSON
            // saved either way reads back.
            return cursor.getString(index).getBytes();
        }
        return cursor.getBlob(index);
    }

    public final long getLong(String name) {
        int index = column(name);
        // An absent or NULL value reads as 0, so only isNull can tell 0 from a missing value.
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }

    public final int getInt(String name) {
        int index = column(name);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
    }

    public final boolean getBoolean(String name) {
        // Any nonzero value is true, for example 2 or -1.
        return getLong(name) != 0;
    }

    /**
     * Inserts a row into the task's table and returns its id, or -1 when the insert failed.
     */
    public final int insert(ContentValues values) {
        // SQLite's long row id, or -1 on failure, is narrowed to int.
        return (int) database.insert(table, null, values);
    }

    /**
     * Updates the matching rows of the task's table; true when at least one row changed.
     */
    public final boolean update(ContentValues values, String where, String[] args) {
        return database.update(table, values, where, args) > 0;
    }

    /**
     * Deletes the matching rows of the task's table; true when at least one row went.
     */
    public final boolean delete(String where, String[] args) {
        // Uses deleteRows and reports only whether the count is positive.
        return deleteRows(where, args) > 0;
    }

    /**
     * Deletes the matching rows of the task's table and returns how many went.
     */
    public final int deleteRows(String where, String[] args) {
        return database.delete(table, where, args);
    }
}
