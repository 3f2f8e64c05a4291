/*
 * Tests DatabaseManager and DiskLruCache. The database test saves, updates, deletes and runs
 * transactions on the _sms_bulk_task table. It then releases the singleton and reopens it to check
 * that the data persisted. The disk cache test measures one stored bitmap's file size and sizes a
 * second cache to two and a half such files. It checks least-recently-used eviction, that clearing
 * removes only cache files, and that reopening a folder finds earlier entries.
 */
package com.syritec.storage;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.syritec.storage.sqlite.DatabaseManager;
import com.syritec.ui.cache.DiskLruCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
	/**
	 * Reads one task name by id; name returns null when no row matches.
	 */
	private static final String TASK = "SELECT _task_name FROM _sms_bulk_task WHERE _id = ?";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Robolectric's StatFs knows no free space until told. */
	private File newFolder() throws Exception {
		File dir = folder.newFolder();
		ShadowStatFs.registerStats(dir, 1 << 20, 1 << 20, 1 << 20);
		return dir;
	}

	private static String name(DatabaseManager db, String id) {
		Cursor cursor = db.doQueryAction(TASK, new String[] { id });
		try {
			// The cursor is closed in finally, even when reading the column throws.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	@Test
	public void databaseSavesDeletesAndRollsBack() throws Throwable {
		DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
		Cursor tables = db.doQueryAction("SELECT name FROM sqlite_master WHERE name LIKE '_sms_bulk_task%'");
		// Two schema objects match the pattern, so creating the database made more than the one
		// table.
		assertEquals(2, tables.getCount());
		tables.close();

		ContentValues values = new ContentValues();
		values.put("_id", 1);
		values.put("_task_name", "first");
		String exists = "SELECT _id FROM _sms_bulk_task WHERE _id = 1";
		// The exists query finds no row, so this inserts; the second call finds id 1 and updates
		// instead, leaving one row.
		db.doSaveAction(exists, "_sms_bulk_task", values, "_id = ?", new String[] { "1" });
		values.put("_task_name", "renamed");
		db.doSaveAction(exists, "_sms_bulk_task", values, "_id = ?", new String[] { "1" });
		assertEquals("renamed", name(db, "1"));
		Cursor all = db.doQueryAction("SELECT * FROM _sms_bulk_task");
		assertEquals(1, all.getCount());
		all.close();

		values.put("_id", 2);
		SQLiteDatabase tx = db.onBeginTransaction();
		db.doInsertAction(tx, "_sms_bulk_task", values);
		// Ending without a commit rolls the insert back, so id 2 is absent.
		db.onEndTransaction(tx);
		assertNull(name(db, "2"));
		tx = db.onBeginTransaction();
		db.doInsertAction(tx, "_sms_bulk_task", values);
		// Commit must come before end for the insert to stay.
		db.onCommitTransaction(tx);
		db.onEndTransaction(tx);
		assertEquals("renamed", name(db, "2"));

		// A null database argument makes these calls work on the manager's own connection, as the
		// reads after reopening show.
		db.doDeleteAction(null, "_sms_bulk_task", "_id = ?", new String[] { "1" });
		db.doExcuteUpdateSql(null, "UPDATE _sms_bulk_task SET _task_name = 'last'");
		DatabaseManager.releaseInstance();
		// After release, even a null context gives a new manager that sees the delete and update
		// above, so they reached storage.
		DatabaseManager again = DatabaseManager.getInstance(null);
		assertNotSame(db, again);
		assertNull(name(again, "1"));
		assertEquals("last", name(again, "2"));
		// Finalizing the released manager must leave the new singleton in place.
		db.finalize();
		assertSame(again, DatabaseManager.getInstance(null));
	}

	@Test
	public void diskCacheStoresAdoptsEvictsAndClears() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		File sizing = newFolder();
		DiskLruCache.openCache(sizing, 1 << 20).put("k1", bitmap);
		// One bitmap's file size on disk, measured in a scratch folder so the real cache can be
		// sized in whole files.
		long size = sizing.listFiles()[0].length();

		File dir = newFolder();
		// Two and a half files' worth: two bitmaps fit and a third forces one out; 1000-byte files
		// would give a 2500-byte limit.
		DiskLruCache cache = DiskLruCache.openCache(dir, size * 5 / 2);
		cache.put("k1", bitmap);
		assertNotNull(cache.get("k1"));
		assertNull(cache.get("nothing"));
		// A second cache opened on the same folder finds k1, so entries are read back from the
		// files on disk.
		assertTrue(DiskLruCache.openCache(dir, 1 << 20).containsKey("k1"));

		cache.put("k2", bitmap);
		// Reading k1 makes it the most recent, so adding k3 evicts k2, the least recently used.
		cache.get("k1");
		cache.put("k3", bitmap);
		assertTrue(cache.containsKey("k1"));
		assertFalse(cache.containsKey("k2"));
		assertTrue(cache.containsKey("k3"));

		File other = new File(dir, "other.txt");
		assertTrue(other.createNewFile());
		cache.clearCache();
		// Clearing deletes only the cache's own entries; other.txt stays.
		assertArrayEquals(new File[] { other }, dir.listFiles());
		cache.put("k3", bitmap);
		assertNotNull(cache.get("k3"));
		// Keys with characters not allowed in file names still store and load.
		cache.put("???x", bitmap);
		assertNotNull(cache.get("???x"));
		// Clearing a cache folder that was never created must not throw.
		DiskLruCache.clearCache(RuntimeEnvironment.getApplication(), "never-made");
	}
}
