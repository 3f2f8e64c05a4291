package com.syritec.ui.multichoiceadapter;

import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.Set;

/**
 * An adapter whose rows the user checks through an action mode. Selection handles are row
 * positions, or row ids where the adapter says so.
 */
public interface MultiChoiceAdapter {

	void setAdapterView(AdapterView<? super BaseAdapter> adapterView);

	void setOnItemClickListener(AdapterView.OnItemClickListener listener);

	void save(Bundle outState);

	boolean isItemCheckable(int position);

	void setItemChecked(long handle, boolean checked);

	Set<Long> getCheckedItems();

	int getCheckedItemCount();

	boolean isChecked(long handle);

	void setItemClickInActionModePolicy(ItemClickInActionModePolicy policy);

	ItemClickInActionModePolicy getItemClickInActionModePolicy();

	String getActionModeTitle(int checkedCount);
}
