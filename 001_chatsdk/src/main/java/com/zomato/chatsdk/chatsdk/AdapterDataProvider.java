/*
 * Gives the grid layout manager the item at a position in ItemSelectionV2Fragment's adapter, read
 * afresh on every call.
 */
package com.zomato.chatsdk.chatsdk;

import com.zomato.ui.atomiclib.utils.rv.helper.SpanLayoutConfigGridLayoutManager;

public final class AdapterDataProvider implements SpanLayoutConfigGridLayoutManager.DataProvider {
    public final ItemSelectionV2Fragment owner;

    public AdapterDataProvider(ItemSelectionV2Fragment itemSelectionV2Fragment) {
        this.owner = itemSelectionV2Fragment;
    }

    @Override
    public final Object getItemAtPosition(int position) {
        return this.owner.getAdapter().getItem(position);
    }
}
