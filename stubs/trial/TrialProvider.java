// Stand-in for the trial edition's content provider (authority com.bridania.baby), which belongs
// to another app that can't be had here. It serves the paths ImportTrialActivity reads from a small
// SQLite database of its own, one table per path with the columns in the order the import reads
// them: child, data, nurse, other, reminder, setting, button and stats_order, plus version (the
// trial's version, VERSION) and file?<path> (the file at that path, read-only). It starts empty;
// rows come in through insert(). The phone's part registers it: tests with
// Robolectric.setupContentProvider, the start in Launch.
package trial;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

public class TrialProvider extends ContentProvider {

    /** The trial edition's version, served at the version path: 80 and up has the sex column. */
    public static final int VERSION = 80;

    private static final List<String> TABLES = Arrays.asList(
            "child", "data", "nurse", "other", "reminder", "setting", "button", "stats_order");

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getLastPathSegment();
        if ("version".equals(path)) {
            MatrixCursor c = new MatrixCursor(new String[] {"version"});
            c.addRow(new Object[] {Integer.toString(VERSION)});
            return c;
        }
        return TABLES.contains(path)
                ? helper.getReadableDatabase().query(path, projection, selection, selectionArgs, null, null, sortOrder)
                : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insertOrThrow(table(uri), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** file?<absolute path>: the trial's pictures and icons, opened read-only. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (!"file".equals(uri.getLastPathSegment()) || uri.getQuery() == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(uri.getQuery()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private static String table(Uri uri) {
        String path = uri.getLastPathSegment();
        if (!TABLES.contains(path)) {
            throw new IllegalArgumentException("no table " + uri);
        }
        return path;
    }

    private static final class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, "trial_edition", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table child (_id integer primary key autoincrement, uuid_least long not null, uuid_most long not null, name text not null, pic text, color integer, dob long, created long, modified long, sex integer)");
            db.execSQL("create table data (type_uuid_least long not null, type_uuid_most long not null, _id integer primary key autoincrement, start long not null, end long, extra text, child_uuid_least long not null, child_uuid_most long not null, notes text, units integer, paused_at long, paused_length long, uuid_least long not null, uuid_most long not null, created long, modified long, amt number)");
            db.execSQL("create table nurse (_id integer primary key autoincrement, uuid_least long not null, uuid_most long not null, created long, modified long, left_uuid_least long, left_uuid_most long, right_uuid_least long, right_uuid_most long, running integer)");
            db.execSQL("create table other (_id integer primary key autoincrement, uuid_least long not null, uuid_most long not null, type text, timed integer, icon text, created long, modified long, category integer)");
            db.execSQL("create table reminder (_id integer primary key autoincrement, type_uuid_least long not null, type_uuid_most long not null, next long, length long, child_uuid_least long not null, child_uuid_most long not null, active integer, dismissed integer)");
            db.execSQL("create table setting (key text primary key, value text)");
            db.execSQL("create table button (type_uuid_least long not null, type_uuid_most long not null, child_uuid_least long not null, child_uuid_most long not null, created long, modified long, _order integer)");
            db.execSQL("create table stats_order (type integer, child_uuid_least long not null, child_uuid_most long not null, _order integer)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
