package com.oblato.adapters;

/**
 * Callback for a tap on a folder icon in the drawer, given the folder's group position.
 */
public interface OnFolderClickListener {
	public void onFolderClick(int position);
}
