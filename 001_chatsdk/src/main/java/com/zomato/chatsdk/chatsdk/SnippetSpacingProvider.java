/*
 * Supplies per-item RecyclerView spacing read from each snippet's ItemSpacing values. The
 * constructor hands six position-based lambdas to BaseSpacingConfigurationProvider, and each one
 * calls a static helper here with the adapter captured at construction. Every helper looks the
 * position up with getSafely on the adapter's items. It treats anything that is not a
 * BaseSnippetData, or that has no ItemSpacing, as unset, and converts set values from dp to pixels
 * with dpToPX.
 */
package com.zomato.chatsdk.chatsdk;

import com.zomato.chatsdk.R;
import com.zomato.chatsdk.chatuikit.init.ChatUiKit;
import com.zomato.ui.atomiclib.snippets.BaseSnippetData;
import com.zomato.ui.atomiclib.snippets.ItemSpacing;
import com.zomato.ui.atomiclib.utils.KotlinExtensionKt;
import com.zomato.ui.atomiclib.utils.ViewUtilsKt;
import com.zomato.ui.atomiclib.utils.rv.adapter.UniversalAdapter;
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData;
import com.zomato.ui.atomiclib.utils.rv.helper.BaseSpacingConfigurationProvider;

import org.jetbrains.annotations.Nullable;

public final class SnippetSpacingProvider extends BaseSpacingConfigurationProvider {
    public SnippetSpacingProvider(@Nullable UniversalAdapter universalAdapter, int defaultSpacing) {
        // Side spacing uses the caller's defaultSpacing as its fallback, while top and bottom fall
        // back to the femto dimension inside their helpers; each lambda unboxes the position it
        // receives.
        super(position -> getSideSpacing(universalAdapter, defaultSpacing, position.intValue()),
                position -> hasSideSpacing(universalAdapter, position.intValue()),
                position -> hasTopSpacing(universalAdapter, position),
                position -> hasBottomSpacing(universalAdapter, position),
                position -> getBottomSpacing(universalAdapter, position),
                position -> getTopSpacing(universalAdapter, position));
    }

    // Start spacing if set, else end spacing if set, else the default
    public static final int getSideSpacing(UniversalAdapter universalAdapter, int defaultSpacing, int position) {
        // A null adapter passes a null list to getSafely, and an item that is not a
        // BaseSnippetData becomes null and falls through to the default.
        UniversalRvData universalRvData = (UniversalRvData) KotlinExtensionKt.getSafely(universalAdapter != null ? universalAdapter.getItems() : null, position);
        BaseSnippetData baseSnippetData = universalRvData instanceof BaseSnippetData ? (BaseSnippetData) universalRvData : null;
        ItemSpacing itemSpacing;
        Integer start;
        // For example, a start of 8 returns dpToPX(8) even when end is also set.
        if (baseSnippetData != null && (itemSpacing = baseSnippetData.getItemSpacing()) != null && (start = itemSpacing.getStart()) != null) {
            return ViewUtilsKt.dpToPX(start.intValue());
        }
        Integer end;
        // For example, a null start and an end of 12 return dpToPX(12).
        if (baseSnippetData != null && (itemSpacing = baseSnippetData.getItemSpacing()) != null && (end = itemSpacing.getEnd()) != null) {
            return ViewUtilsKt.dpToPX(end.intValue());
        }
        // defaultSpacing is returned as given, with no dp conversion.
        return defaultSpacing;
    }

    public static final boolean hasSideSpacing(UniversalAdapter universalAdapter, int position) {
        UniversalRvData universalRvData = (UniversalRvData) KotlinExtensionKt.getSafely(universalAdapter != null ? universalAdapter.getItems() : null, position);
        BaseSnippetData baseSnippetData = universalRvData instanceof BaseSnippetData ? (BaseSnippetData) universalRvData : null;
        ItemSpacing itemSpacing;
        // True when start is set; otherwise the result depends only on end, the same two fields
        // getSideSpacing reads.
        if ((baseSnippetData != null && (itemSpacing = baseSnippetData.getItemSpacing()) != null ? itemSpacing.getStart() : null) != null) {
            return true;
        }
        return (baseSnippetData != null && (itemSpacing = baseSnippetData.getItemSpacing()) != null ? itemSpacing.getEnd() : null) != null;
    }

    public static final boolean hasTopSpacing(UniversalAdapter universalAdapter, int position) {
        UniversalRvData universalRvData = (UniversalRvData) KotlinExtensionKt.getSafely(universalAdapter != null ? universalAdapter.getItems() : null, position);
        BaseSnippetData baseSnippetData = universalRvData instanceof BaseSnippetData ? (BaseSnippetData) universalRvData : null;
        ItemSpacing itemSpacing;
        // Only presence is checked, so a top of 0 still counts as set.
        return (baseSnippetData != null && (itemSpacing = baseSnippetData.getItemSpacing()) != null ? itemSpacing.getTop() : null) != null;
    }

    public static final boolean hasBottomSpacing(UniversalAdapter universalAdapter, int position) {
        UniversalRvData universalRvData = (UniversalRvData) KotlinExtensionKt.getSafely(universalAdapter != null ? universalAdapter.getItems() : null, position);
        BaseSnippetData baseSnippetData = universalRvData instanceof BaseSnippetData ? (BaseSnippetData) universalRvData : null;
        ItemSpacing itemSpacing;
        // Mirrors hasTopSpacing for the bottom field; an explicit 0 counts as set.
        return (baseSnippetData != null && (itemSpacing = baseSnippetData.getItemSpacing()) != null ? itemSpacing.getBottom() : null) != null;
    }

    public static final int getBottomSpacing(UniversalAdapter universalAdapter, int position) {
        UniversalRvData universalRvData = (UniversalRvData) KotlinExtensionKt.getSafely(universalAdapter != null ? universalAdapter.getItems() : null, position);
        BaseSnippetData baseSnippetData = universalRvData instanceof BaseSnippetData ? (BaseSnippetData) universalRvData : null;
        ItemSpacing itemSpacing;
        Integer bottom;
        // An unset bottom falls back to the sushi_spacing_femto dimension in pixels from
        // ChatUiKit, not to the constructor's defaultSpacing.
        return (baseSnippetData != null && (itemSpacing = baseSnippetData.getItemSpacing()) != null && (bottom = itemSpacing.getBottom()) != null)
                ? ViewUtilsKt.dpToPX(bottom.intValue())
                : ChatUiKit.INSTANCE.getDimensionPixelOffset(R.dimen.sushi_spacing_femto);
    }

    public static final int getTopSpacing(UniversalAdapter universalAdapter, int position) {
        UniversalRvData universalRvData = (UniversalRvData) KotlinExtensionKt.getSafely(universalAdapter != null ? universalAdapter.getItems() : null, position);
        BaseSnippetData baseSnippetData = universalRvData instanceof BaseSnippetData ? (BaseSnippetData) universalRvData : null;
        ItemSpacing itemSpacing;
        Integer top;
        // Applies the getBottomSpacing rule to top: dpToPX(top) when set, else the femto
        // dimension.
        return (baseSnippetData != null && (itemSpacing = baseSnippetData.getItemSpacing()) != null && (top = itemSpacing.getTop()) != null)
                ? ViewUtilsKt.dpToPX(top.intValue())
                : ChatUiKit.INSTANCE.getDimensionPixelOffset(R.dimen.sushi_spacing_femto);
    }
}
