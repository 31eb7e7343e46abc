/*
 * Carries a drawer group's position from bind time to a folder icon click, passing it to the
 * adapter's current OnFolderClickListener if one is set.
 */
package com.oblato.adapters;

import android.view.View;

class FolderClickListener implements View.OnClickListener {
    final DrawerListAdapter adapter;
    final int position;

    FolderClickListener(DrawerListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.folderClickListener != null) {
            adapter.folderClickListener.onFolderClick(position);
        }
    }
}
