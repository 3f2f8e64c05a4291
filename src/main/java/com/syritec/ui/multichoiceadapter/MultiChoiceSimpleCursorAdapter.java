/*
 * Cursor-backed counterpart of the array adapter: a SimpleCursorAdapter whose selection and
 * action-mode calls all forward to a MultiChoiceAdapterHelper created in the constructor, with any
 * saved selection restored from the given Bundle. The helper here is an anonymous subclass that
 * turns a position into a selection handle through getItemId, so selections follow the cursor's
 * row id rather than the list index. Row views come from getViewImpl and pass through the helper
 * before being returned.
 */
package com.syritec.ui.multichoiceadapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SimpleCursorAdapter;

import java.util.Set;

public abstract class MultiChoiceSimpleCursorAdapter extends SimpleCursorAdapter implements ActionMode.Callback, MultiChoiceAdapter {

    private MultiChoiceAdapterHelper helper;

    public MultiChoiceSimpleCursorAdapter(Bundle state, Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        // positionToSelectionHandle returns getItemId(position), which for a cursor adapter is the
        // row id at that position; e.g. position 3 holding row id 42 yields handle 42.
        helper = new MultiChoiceAdapterHelper(this) {
            @Override
            protected long positionToSelectionHandle(int position) {
                return MultiChoiceSimpleCursorAdapter.this.getItemId(position);
            }
        };
        // Runs after the helper exists and after the superclass holds the cursor.
        helper.restoreSelectionFromSavedInstanceState(state);
    }


    @Override
    public void setAdapterView(AdapterView<? super BaseAdapter> adapterView) {
        helper.setAdapterView(adapterView);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        helper.setOnItemClickListener(listener);
    }
    @Override
    public void save(Bundle outState) {
        helper.save(outState);
    }

    @Override
    public boolean isItemCheckable(final int position) {
        return true;
    }

    @Override
    public void setItemChecked(long id, boolean value) {
        helper.setItemChecked(id, value);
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
    public boolean isChecked(long id) {
        return helper.isChecked(id);
    }

    /**
     * Overload taking a position: an int argument selects this one, so a row id must be passed as
     * a long to reach the id-based method.
     */
    public void setItemChecked(int position, boolean selected) {
        helper.setItemChecked(position, selected);
    }

    @Override
    public void setItemClickInActionModePolicy(ItemClickInActionModePolicy policy) {
        helper.setItemClickInActionModePolicy(policy);
    }

    @Override
    public ItemClickInActionModePolicy getItemClickInActionModePolicy() {
        return helper.getItemClickInActionModePolicy();
    }

    protected void finishActionMode() {
        helper.finishActionMode();
    }

    /**
     * The context is taken from the helper.
     */
    protected Context getContext() {
        return helper.getContext();
    }

    @Override
    public String getActionModeTitle(int checkedCount) {
        return helper.getActionModeTitle(checkedCount);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        helper.onDestroyActionMode();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = getViewImpl(position, convertView, parent);
        return helper.getView(position, view);
    }

    /**
     * To be overridden by subclass instead of {@link #getView}.
     * @see android.widget.SimpleCursorAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    protected View getViewImpl(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }
}
