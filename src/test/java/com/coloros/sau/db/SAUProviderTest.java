/*
 * Exercises the provider's update-info and data-resource tables through a ContentResolver while
 * faking the binder caller's uid. The system uid may insert, update, query and delete freely. A
 * caller outside the system must pass a non-blank selection to get any cursor. The caller uid is
 * reset after each test so it does not leak into the next.
 */
package com.coloros.sau.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Process;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class SAUProviderTest {

    @After
    public void resetCaller() {
        ShadowBinder.reset();
    }

    @Test
    public void tableRowsGoThroughTheProvider() {
        // As the system uid, a query with no selection is allowed.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("pkg_name", "com.example.app");
        values.put("new_version_code", 7);
        assertNotNull(resolver.insert(UpdateInfoContract.contentUri, values));

        values.put("new_version_code", 8);
        // Exactly one row matches the package, so the count is 1.
        assertEquals(1, resolver.update(UpdateInfoContract.contentUri, values, "pkg_name=?",
                new String[] {"com.example.app"}));
        try (Cursor cursor = resolver.query(UpdateInfoContract.contentUri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(8, cursor.getInt(cursor.getColumnIndexOrThrow("new_version_code")));
            // a column default of the schema
            assertEquals(2, cursor.getInt(cursor.getColumnIndexOrThrow("sau_type")));
        }

        assertEquals(1, resolver.delete(UpdateInfoContract.contentUri, "pkg_name=?",
                new String[] {"com.example.app"}));
        try (Cursor cursor = resolver.query(UpdateInfoContract.contentUri, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void outsideCallerMustSelect() {
        // The row is inserted before the caller changes, under the default uid.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("business_code", "weather");
        resolver.insert(DataresInfoContract.contentUri, values);

        // An app-range uid that belongs to no system component.
        ShadowBinder.setCallingUid(10050);
        // Both a missing selection and a blank one yield a null cursor, not an empty one.
        assertNull(resolver.query(DataresInfoContract.contentUri, null, null, null, null));
        assertNull(resolver.query(DataresInfoContract.contentUri, null, " ", null, null));
        // The same query with a real selection returns the row.
        try (Cursor cursor = resolver.query(DataresInfoContract.contentUri, null, "business_code=?",
                new String[] {"weather"}, null)) {
            assertEquals(1, cursor.getCount());
        }
    }
}
