/*
 * Checks DBAdapter's presets: insert, list, read by id, update and delete, and that an unknown id
 * gives false or an empty cursor. The columns read back hold band k in column k, from 1 to 10, and
 * the name in column 11.
 */
package com.galtenor.equalierPro.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest
{
	/**
	 * The field initializer runs once per test, so each test opens a fresh adapter on
	 * Robolectric's application.
	 */
	final DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();

	@Test
	public void savesListsReadsUpdatesAndDeletesPresets()
	{
		long ten = db.insertPreset("rock", 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
		long five = db.insertPreset("pop", 5, 4, 3, 2, 1);
		assertEquals(2, db.getAllPresets().getCount());
		// This cursor is read without moveToFirst, so getPreset must return it already on its row.
		Cursor pop = db.getPreset(five);
		// pop gave only five values: band 5 holds its last value, 1, and band 10 reads 0, so
		// missing bands are stored as zero.
		assertEquals("pop 1 0", pop.getString(11) + " " + pop.getInt(5) + " " + pop.getInt(10));
		assertEquals(10, db.getPreset(ten).getInt(10));
		assertTrue(db.updatePreset(ten, "jazz", 0, 0, 0, 0, 0, 0, 0, 0, 0, 3));
		Cursor jazz = db.getPreset(ten);
		assertEquals("jazz 3", jazz.getString(11) + " " + jazz.getInt(10));
		assertTrue(db.deletePreset(ten));
		assertEquals(1, db.getAllPresets().getCount());
	}

	@Test
	public void missingIdUpdateAndDeleteAnswerFalseAndReadIsEmpty()
	{
		assertFalse(db.updatePreset(99, "none", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
		assertFalse(db.deletePreset(99));
		assertEquals(0, db.getPreset(99).getCount());
	}
}
