// Stand-in for the ROM-update app's provider, which can't be had here: the system app that hands
// each app the config its server keeps for it. It holds the table update_list (filtername, version,
// xml) in an in-memory database: the rows a device has received are inserted into it, and the
// update app reads them through content://com.nearme.romupdate.provider.db/update_list.
package romupdate;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class RomUpdateProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE update_list (filtername TEXT, version INTEGER, xml TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return db.query("update_list", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("update_list", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("update_list", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("update_list", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
