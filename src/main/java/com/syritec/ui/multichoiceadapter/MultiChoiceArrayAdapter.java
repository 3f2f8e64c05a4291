/*
 * Array-backed list adapter that adds multi-item selection with an action mode by forwarding every
 * selection, click, save and view call to one MultiChoiceAdapterHelper it owns. Each constructor
 * builds the helper around this adapter and then restores any selection stored in the given
 * Bundle, so passing back the bundle written by save brings the selection back. Rows are drawn by
 * getViewImpl and then handed to the helper, which returns the view actually shown.
 */
package com.syritec.ui.multichoiceadapter;

import android.content.Context;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Set;

public abstract class MultiChoiceArrayAdapter<T> extends ArrayAdapter<T> implements ActionMode.Callback, MultiChoiceAdapter{

    /**
     * Set in every constructor before anything else touches it; every delegating method below
     * dereferences it, so a new constructor must create it too.
     */
    private MultiChoiceAdapterHelper helper;

    public MultiChoiceArrayAdapter(Bundle state, Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
        helper = new MultiChoiceAdapterHelper(this);
        // Restoring happens during construction, so the bundle that an earlier save call filled
        // must be passed in here rather than applied later.
        helper.restoreSelectionFromSavedInstanceState(state);
    }

    public MultiChoiceArrayAdapter(Bundle state, Context context, int resource, int textViewResourceId, List<T> objects) {
        super(context, resource, textViewResourceId, objects);
        helper = new MultiChoiceAdapterHelper(this);
        helper.restoreSelectionFromSavedInstanceState(state);
    }

    public MultiChoiceArrayAdapter(Bundle state, Context context, int resource, List<T> objects) {
        super(context, resource, objects);
        helper = new MultiChoiceAdapterHelper(this);
        helper.restoreSelectionFromSavedInstanceState(state);
    }

    public MultiChoiceArrayAdapter(Bundle state, Context context, int resource, int textViewResourceId, T[] objects) {
        super(context, resource, textViewResourceId, objects);
        helper = new MultiChoiceAdapterHelper(this);
        helper.restoreSelectionFromSavedInstanceState(state);
    }

    public MultiChoiceArrayAdapter(Bundle state, Context context, int resource, T[] objects) {
        super(context, resource, objects);
        helper = new MultiChoiceAdapterHelper(this);
        helper.restoreSelectionFromSavedInstanceState(state);
    }

    public MultiChoiceArrayAdapter(Bundle state, Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        helper = new MultiChoiceAdapterHelper(this);
        helper.restoreSelectionFromSavedInstanceState(state);
    }

    @Override
    public void setAdapterView(AdapterView<? super BaseAdapter> adapterView) {
        helper.setAdapterView(adapterView);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // The listener is handed to the helper rather than set directly on an AdapterView.
        helper.setOnItemClickListener(listener);
    }
    @Override
    public void save(Bundle outState) {
        // Writes the selection into outState; this is the bundle to pass as state when the adapter
        // is rebuilt.
        helper.save(outState);
    }

    @Override
    public boolean isItemCheckable(final int position) {
        // Every position counts as checkable; a subclass overrides this to exclude rows.
        return true;
    }

    @Override
    public void setItemChecked(long itemId, boolean value) {
        helper.setItemChecked(itemId, value);
    }

    @Override
    public Set<Long> getCheckedItems() {
        return helper.getCheckedItems();
    }

    @Override
    public int getCheckedItemCount() {
        return helper.getCheckedItemCount();
    }

    @Override
    public boolean isChecked(long itemId) {
        return helper.isChecked(itemId);
    }

    @Override
    public void setItemClickInActionModePolicy(ItemClickInActionModePolicy policy) {
        helper.setItemClickInActionModePolicy(policy);
    }

    @Override
    public ItemClickInActionModePolicy getItemClickInActionModePolicy() {
        return helper.getItemClickInActionModePolicy();
    }

    /**
     * Lets subclasses end the action mode; the helper does the work.
     */
    protected void finishActionMode() {
        helper.finishActionMode();
    }

    @Override
    public String getActionModeTitle(int checkedCount) {
        return helper.getActionModeTitle(checkedCount);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The ActionMode argument is dropped; the helper is only told that the mode ended.
        helper.onDestroyActionMode();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = getViewImpl(position, convertView, parent);
        return helper.getView(position, view);
    }

    /**
     * To be overridden by subclass instead of {@link #getView} to adjust View.
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup).
     */
    protected View getViewImpl(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }
}
