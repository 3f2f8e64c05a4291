package com.syritec.ui.multichoiceadapter;

/**
 * What a row click does while the action mode is on: SELECT toggles the row, OPEN hands the click
 * to the OnItemClickListener.
 */
public enum ItemClickInActionModePolicy {
	SELECT, OPEN
}
