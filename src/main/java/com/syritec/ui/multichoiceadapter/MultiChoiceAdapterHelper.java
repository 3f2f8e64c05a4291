/*
 * Keeps the set of checked selection handles for a BaseAdapter owner and drives an action mode
 * from it. The mode starts when the first row is checked, its title follows the count, and it
 * finishes when the set empties. The owner must also implement MultiChoiceAdapter and
 * ActionMode.Callback, because toggle and onSelectionChanged cast it to both. Clicks reach the
 * helper only after setAdapterView registers it. A long click always toggles a checkable row; a
 * plain click toggles only while the mode runs under the SELECT policy. The selection is cleared
 * only by unchecking rows or by calling onDestroyActionMode.
 */
package com.syritec.ui.multichoiceadapter;

import android.content.Context;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * Does the work of the multi-choice adapters: keeps the checked handles, listens to the adapter
 * view's clicks and runs the action mode, with the owner as its callback.
 */
public class MultiChoiceAdapterHelper implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private static final String BUNDLE_KEY = "mca__selection";

	private final BaseAdapter owner;
	/**
	 * Handles are positions unless a subclass overrides positionToSelectionHandle. Because this is
	 * a set, checking a handle that is already checked adds nothing.
	 */
	private final Set<Long> checkedItems = new HashSet<Long>();
	private AdapterView<? super BaseAdapter> adapterView;
	private AdapterView.OnItemClickListener itemClickListener;
	private ItemClickInActionModePolicy itemClickInActionModePolicy = ItemClickInActionModePolicy.SELECT;
	private ActionMode actionMode;

	public MultiChoiceAdapterHelper(BaseAdapter owner) {
		this.owner = owner;
	}

	/**
	 * Sets the owner on the view and takes its clicks; a restored selection starts the action mode
	 * again.
	 */
	public void setAdapterView(AdapterView<? super BaseAdapter> adapterView) {
		this.adapterView = adapterView;
		adapterView.setAdapter(owner);
		adapterView.setOnItemClickListener(this);
		adapterView.setOnItemLongClickListener(this);
		// Restoring only fills checkedItems. Calling restoreSelectionFromSavedInstanceState before
		// this method lets this call start the action mode for the restored rows; in the other
		// order, the mode waits for the next selection change.
		onSelectionChanged();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public Context getContext() {
		return adapterView == null ? null : adapterView.getContext();
	}

	protected long positionToSelectionHandle(int position) {
		return position;
	}

	public void save(Bundle outState) {
		// A Bundle stores long[], so the set is copied into an array. The order is the HashSet's
		// and carries no meaning.
		long[] handles = new long[checkedItems.size()];
		int i = 0;
		for (Long handle : checkedItems) {
			handles[i++] = handle;
		}
		outState.putLongArray(BUNDLE_KEY, handles);
	}

	/**
	 * Adds to the current selection instead of replacing it, and neither redraws the rows nor
	 * starts the action mode.
	 */
	public void restoreSelectionFromSavedInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			return;
		}
		long[] handles = savedInstanceState.getLongArray(BUNDLE_KEY);
		if (handles != null) {
			for (long handle : handles) {
				checkedItems.add(handle);
			}
		}
	}

	public void setItemChecked(long handle, boolean checked) {
		if (checked) {
			checkedItems.add(handle);
		} else {
			checkedItems.remove(handle);
		}
		// Runs even when the set did not change, so re-checking a checked row still refreshes the
		// title and redraws.
		onSelectionChanged();
		owner.notifyDataSetChanged();
	}

	public void setItemChecked(int position, boolean checked) {
		setItemChecked(positionToSelectionHandle(position), checked);
	}

	public Set<Long> getCheckedItems() {
		return new HashSet<Long>(checkedItems);
	}

	public int getCheckedItemCount() {
		return checkedItems.size();
	}

	public boolean isChecked(long handle) {
		return checkedItems.contains(handle);
	}

	public void setItemClickInActionModePolicy(ItemClickInActionModePolicy policy) {
		itemClickInActionModePolicy = policy;
	}

	public ItemClickInActionModePolicy getItemClickInActionModePolicy() {
		return itemClickInActionModePolicy;
	}

	public String getActionModeTitle(int checkedCount) {
		return checkedCount + " selected";
	}

	public void finishActionMode() {
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	/**
	 * Clears the set directly instead of going through setItemChecked, so it never calls finish on
	 * a mode that is already ending.
	 */
	public void onDestroyActionMode() {
		actionMode = null;
		checkedItems.clear();
		owner.notifyDataSetChanged();
	}

	public View getView(int position, View view) {
		view.setActivated(isChecked(positionToSelectionHandle(position)));
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (actionMode != null && itemClickInActionModePolicy == ItemClickInActionModePolicy.SELECT) {
			toggle(position);
		} else if (itemClickListener != null) {
			itemClickListener.onItemClick(parent, view, position, id);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning true consumes the long click. A row that is not checkable returns false and
		// leaves the event to the view.
		return toggle(position);
	}

	private boolean toggle(int position) {
		if (!((MultiChoiceAdapter) owner).isItemCheckable(position)) {
			return false;
		}
		long handle = positionToSelectionHandle(position);
		setItemChecked(handle, !isChecked(handle));
		return true;
	}

	/**
	 * The action mode runs while any row is checked, titled by the owner's getActionModeTitle.
	 */
	private void onSelectionChanged() {
		int count = checkedItems.size();
		if (count == 0) {
			finishActionMode();
			return;
		}
		// With no adapter view yet, the count is kept but no mode starts; setAdapterView tries
		// again.
		if (actionMode == null && adapterView != null) {
			actionMode = adapterView.startActionMode((ActionMode.Callback) owner);
		}
		if (actionMode != null) {
			actionMode.setTitle(((MultiChoiceAdapter) owner).getActionModeTitle(count));
		}
	}
}
