// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils.rv.viewrenderer.base;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Creates and binds the view holders for one item class of a UniversalAdapter. Written in Java so
 * that subclasses may use a nullable holder type, override createViewHolder with any holder
 * subtype and take the payloads as a list of nullable or non-null values.
 *
 * @param <M>  the item class this renderer shows
 * @param <VH> the holder it creates
 */
public abstract class ViewRenderer<M, VH extends RecyclerView.ViewHolder> {

    @NonNull
    private final Class<?> modelClass;

    public ViewRenderer(@NonNull Class<?> modelClass) {
        this.modelClass = modelClass;
    }

    /** The item class this renderer is registered for. */
    @NonNull
    public Class<?> getModelClass() {
        return modelClass;
    }

    @NonNull
    public abstract RecyclerView.ViewHolder createViewHolder(@NonNull ViewGroup parent);

    /**
     * Fills the holder from the item. The base renderer owns no views, so it has nothing to fill;
     * subclasses call it first and then bind their own views.
     */
    public void bindView(M item, VH holder) {
    }

    /**
     * Updates the holder for the given payloads. With no payload the update is a full bind;
     * subclasses call this first and then apply the payloads they know.
     */
    public void rebindView(M item, VH holder, List<Object> payloads) {
        if (payloads == null || payloads.isEmpty()) {
            bindView(item, holder);
        }
    }
}
