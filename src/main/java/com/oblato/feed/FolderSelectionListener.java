package com.oblato.feed;

import com.oblato.api.model.FolderSubscriptions;

/**
 * Interface for selection of a FolderSubscriptions
 *
 */
public interface FolderSelectionListener {
	/**
	 * Called on a folder row click, with the folder from that row's tag.
	 */
	void onFolderSelected(FolderSubscriptions subscription);
}
