// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils.rv.viewrenderer.base;

import androidx.annotation.NonNull;

/**
 * Like {@link DataBindableViewRenderer}, for holders that are told when they are attached to and
 * detached from the window ({@link DataBindableWindowAwareViewHolder}).
 */
public abstract class DataBindableWindowAwareVR<T> extends ViewRenderer<T, DataBindableWindowAwareViewHolder<T>> {

    private final int viewWidth;

    public DataBindableWindowAwareVR(@NonNull Class<T> modelClass) {
        this(modelClass, ViewWidthApplier.NOT_SET);
    }

    public DataBindableWindowAwareVR(@NonNull Class<T> modelClass, @ViewWidth int viewWidth) {
        super(modelClass);
        this.viewWidth = viewWidth;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    @Override
    public void bindView(T item, DataBindableWindowAwareViewHolder<T> holder) {
        super.bindView(item, holder);
        if (holder == null) {
            return;
        }
        ViewWidthApplier.apply(holder.itemView, item, viewWidth);
        holder.setData(item);
    }
}
