// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils.rv.viewrenderer.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zomato.ui.atomiclib.data.interfaces.VisibleCardsInterface;

/** Sets the width of an item view as a renderer's {@link ViewWidth} asks. */
final class ViewWidthApplier {

    static final int NOT_SET = 0;
    static final int MATCH_PARENT = 1;
    static final int VISIBLE_CARDS = 2;

    private ViewWidthApplier() {
    }

    static void apply(View itemView, Object item, int viewWidth) {
        int width;
        if (viewWidth == MATCH_PARENT) {
            width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (viewWidth == VISIBLE_CARDS) {
            Float cards = item instanceof VisibleCardsInterface ? ((VisibleCardsInterface) item).getVisibleCards() : null;
            if (cards != null && cards > 0f) {
                width = (int) (itemView.getResources().getDisplayMetrics().widthPixels / cards);
            } else {
                width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        } else {
            return;
        }
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        if (params == null) {
            itemView.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (params.width != width) {
            params.width = width;
            itemView.setLayoutParams(params);
        }
    }
}
