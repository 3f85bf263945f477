/*
 * Lets the grid layout manager look up the item at a position in ChatGenericListingFragment's
 * adapter, reading the adapter field on every call.
 */
package com.zomato.chatsdk.chatsdk;

import com.zomato.ui.atomiclib.utils.rv.adapter.UniversalAdapter;
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData;
import com.zomato.ui.atomiclib.utils.rv.helper.SpanLayoutConfigGridLayoutManager;

public final class AdapterItemProvider implements SpanLayoutConfigGridLayoutManager.DataProvider {
    public final ChatGenericListingFragment host;

    public AdapterItemProvider(ChatGenericListingFragment chatGenericListingFragment) {
        this.host = chatGenericListingFragment;
    }

    @Override
    public final Object getItemAtPosition(int position) {
        UniversalAdapter universalAdapter = this.host.getAdapter();
        // Returns null while the fragment's adapter is not set.
        if (universalAdapter != null) {
            return (UniversalRvData) universalAdapter.getItem(position);
        }
        return null;
    }
}
