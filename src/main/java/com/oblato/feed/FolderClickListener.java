/*
 * Passes a tapped folder row, read from the view's tag, to the fragment's FolderSelectionListener.
 */
package com.oblato.feed;

import android.view.View;
import android.widget.AdapterView;

import com.oblato.api.model.FolderSubscriptions;

/*package*/ class FolderClickListener implements AdapterView.OnItemClickListener {
    final SourceCategoriesFragment fragment;

    /*package*/ FolderClickListener(SourceCategoriesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are ignored while no listener is set.
        if (fragment.listener != null) {
            // The folder comes from the row view's tag, not from the adapter by position.
            FolderSubscriptions folder = (FolderSubscriptions)view.getTag();
            fragment.listener.onFolderSelected(folder);
        }
    }
}
