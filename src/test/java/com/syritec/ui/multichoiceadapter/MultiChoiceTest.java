/*
 * Tests the multi-choice list adapters on a ListView in a bare activity. Each adapter takes its
 * action-mode callbacks from the EmptyMenu defaults, and Names also records the mode it gets and
 * whether it was destroyed. The tests drive the list through the click and long-click listeners
 * the adapter installs in setAdapterView. They check the checked ids, the mode title, row
 * activation, the click policy in action mode, restoring checks from a Bundle, and that unchecking
 * the last row ends the mode.
 */
package com.syritec.ui.multichoiceadapter;

import static org.junit.Assert.*;

import android.app.Activity;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiChoiceTest {
	private Activity activity;
	private ListView list;
	/**
	 * Set by Names' callbacks so tests can see when action mode starts and ends.
	 */
	private ActionMode mode;
	private boolean destroyed;
	/**
	 * Positions handed to the caller's item-click listener.
	 */
	private final List<Integer> opened = new ArrayList<Integer>();

	/** The caller's part of an adapter: an action mode with an empty menu. */
	interface EmptyMenu extends ActionMode.Callback {
		/**
		 * true lets action mode start; false from prepare reports the menu as unchanged.
		 */
		default boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
			return true;
		}

		default boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
			return false;
		}

		default boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
			return false;
		}
	}

	class Names extends MultiChoiceArrayAdapter<String> implements EmptyMenu {
		Names(Bundle state) {
			// The Bundle lets the adapter restore saved checks; null starts with none checked.
			super(state, activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c"));
		}

		@Override
		public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
			mode = actionMode;
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode actionMode) {
			destroyed = true;
			// super is still called so the adapter clears its checks when the mode ends, as the
			// last assertion shows.
			super.onDestroyActionMode(actionMode);
		}
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new ListView(activity);
		activity.setContentView(list);
	}

	private void longClick(int position) {
		// The listener must consume the long click; the id passed is the position, while the
		// cursor test shows checks use the adapter's own row ids.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, position, position));
	}

	private void click(int position) {
		list.performItemClick(null, position, position);
	}

	@Test
	public void actionModeChecksRowsAndKeepsThemAcrossRestore() {
		Names adapter = new Names(null);
		adapter.setAdapterView(list);
		adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
				opened.add(position);
			}
		});
		// Outside action mode a click goes to the caller's listener and starts no mode.
		click(0);
		assertEquals(Arrays.asList(0), opened);
		assertNull(mode);

		// A long click starts action mode with that row checked, and the title counts checked
		// rows.
		longClick(1);
		assertTrue(adapter.isChecked(1));
		assertEquals("1 selected", mode.getTitle());
		// In action mode a click toggles the row's check by default instead of opening it.
		click(2);
		assertEquals(new HashSet<Long>(Arrays.asList(1L, 2L)), adapter.getCheckedItems());
		assertEquals("2 selected", mode.getTitle());
		// getView marks checked rows activated and leaves unchecked ones as they are.
		assertTrue(adapter.getView(2, null, list).isActivated());
		assertFalse(adapter.getView(0, null, list).isActivated());

		// OPEN sends clicks in action mode to the listener and leaves the checks unchanged.
		adapter.setItemClickInActionModePolicy(ItemClickInActionModePolicy.OPEN);
		click(0);
		assertEquals(Arrays.asList(0, 0), opened);
		assertEquals(2, adapter.getCheckedItemCount());

		Bundle state = new Bundle();
		// The saved checked ids are what a new adapter restores when the Bundle is passed to its
		// constructor.
		adapter.save(state);
		Names restored = new Names(state);
		assertEquals(adapter.getCheckedItems(), restored.getCheckedItems());

		adapter.setItemClickInActionModePolicy(ItemClickInActionModePolicy.SELECT);
		// Under SELECT, unchecking row 1 keeps the mode open while row 2 stays checked; unchecking
		// the last row destroys the mode and empties the set.
		click(1);
		assertFalse(destroyed);
		click(2);
		assertTrue(destroyed);
		assertEquals(0, adapter.getCheckedItemCount());
	}

	@Test
	public void cursorAdapterChecksByRowId() {
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "name" });
		cursor.addRow(new Object[] { 10, "a" });
		cursor.addRow(new Object[] { 20, "b" });
		cursor.addRow(new Object[] { 30, "c" });
		class Rows extends MultiChoiceSimpleCursorAdapter implements EmptyMenu {
			Rows() {
				super(null, activity, android.R.layout.simple_list_item_1, cursor, new String[] { "name" },
						new int[] { android.R.id.text1 }, 0);
			}
		}
		Rows adapter = new Rows();
		adapter.setAdapterView(list);
		// Checks are stored by row id: position 1 is _id 20 and the long-clicked position 2 is _id
		// 30.
		adapter.setItemChecked(1, true);
		longClick(2);
		assertEquals(new HashSet<Long>(Arrays.asList(20L, 30L)), adapter.getCheckedItems());
		assertTrue(adapter.getView(2, null, list).isActivated());
		// The long argument is a row id, so this unchecks id 20, the row at position 1.
		adapter.setItemChecked(20L, false);
		assertFalse(adapter.isChecked(20));
		// getContext returns the activity passed to the constructor.
		assertSame(activity, adapter.getContext());
	}
}
