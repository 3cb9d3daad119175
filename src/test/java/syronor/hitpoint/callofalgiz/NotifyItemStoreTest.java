/*
 * Checks NotifyItemStore.dropOldestEntry against the preferences file "historyKEY", which a store
 * named "history" uses. With two entries, entry 0 is removed, entry 1 moves down and ITEMCNT drops
 * to 1. The removed notify string becomes OLD_NOTIFY_LIST0, and the ten archive slots each move
 * down one, so the last one is lost. With no entries, nothing is written.
 */
package syronor.hitpoint.callofalgiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.HostRunner;

@RunWith(HostRunner.class)
public class NotifyItemStoreTest {

	@Test
	public void dropOldestEntryDropsTheFirstAndKeepsItsNotify() {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = context.getSharedPreferences("historyKEY", 0);
		prefs.edit().putInt("ITEMCNT", 2).putBoolean("REQUESTCHACK", false)
				.putString("ITEM_LIST0", "item_a").putString("NOTIFY_LIST0", "n_a")
				.putString("ITEM_LIST1", "item_b").putString("NOTIFY_LIST1", "n_b").commit();
		// Ten archive slots, slot 0 the newest; after the drop, slot 9 holds what slot 8 held, and
		// old9 is gone.
		for (int i = 0; i < 10; i++) prefs.edit().putString("OLD_NOTIFY_LIST" + i, "old" + i).commit();

		new NotifyItemStore(context, "history").dropOldestEntry();

		assertEquals(1, prefs.getInt("ITEMCNT", -1));
		assertEquals("item_b", prefs.getString("ITEM_LIST0", null));
		assertEquals("n_b", prefs.getString("NOTIFY_LIST0", null));
		assertFalse(prefs.contains("ITEM_LIST1"));
		assertEquals("n_a", prefs.getString("OLD_NOTIFY_LIST0", null));
		assertEquals("the newest archived moves down", "old0", prefs.getString("OLD_NOTIFY_LIST1", null));
		assertEquals("the oldest archived is dropped", "old8", prefs.getString("OLD_NOTIFY_LIST9", null));
		// The default of true shows that the flag written as false is still there and still false.
		assertFalse(prefs.getBoolean("REQUESTCHACK", true));
	}

	@Test
	public void dropOldestEntryWithoutEntriesChangesNothing() {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = context.getSharedPreferences("historyKEY", 0);
		prefs.edit().putString("OLD_NOTIFY_LIST0", "n_old").commit();

		new NotifyItemStore(context, "history").dropOldestEntry();

		// Exactly one key remains, so the drop wrote nothing, not even ITEMCNT.
		assertEquals(1, prefs.getAll().size());
		assertEquals("n_old", prefs.getString("OLD_NOTIFY_LIST0", null));
	}
}
