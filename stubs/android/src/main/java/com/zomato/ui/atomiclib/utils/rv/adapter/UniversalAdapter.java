// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils.rv.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData;
import com.zomato.ui.atomiclib.utils.rv.helper.UniversalDiffCallback;
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.WindowAwareItemViewHolder;
import com.zomato.ui.atomiclib.utils.rv.viewrenderer.base.ViewRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A RecyclerView adapter over a list of {@link UniversalRvData}. Each item is shown by the
 * renderer registered for its class (or, failing that, for its nearest registered superclass);
 * the view type of an item is the index of its renderer. Partial updates sent with a payload reach
 * the renderer's rebindView. Written in Java so that Kotlin callers may use both the
 * {@code diffCallback} property and {@code setDiffCallback(...)}.
 */
public class UniversalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @NonNull
    private final List<ViewRenderer<Object, RecyclerView.ViewHolder>> renderers = new ArrayList<>();
    @NonNull
    private final Map<Class<?>, Integer> viewTypes = new HashMap<>();
    @NonNull
    private final ArrayList<UniversalRvData> items = new ArrayList<>();
    @NonNull
    private UniversalDiffCallback<UniversalRvData> diffCallback = new UniversalDiffCallback<>();

    /** @param renderers the renderers, all of them {@link ViewRenderer}s */
    @SuppressWarnings("unchecked")
    public UniversalAdapter(@NonNull List<?> renderers) {
        for (Object renderer : renderers) {
            this.renderers.add((ViewRenderer<Object, RecyclerView.ViewHolder>) renderer);
        }
    }

    /** The items shown, in order. */
    @NonNull
    public ArrayList<UniversalRvData> getItems() {
        return items;
    }

    /** Replaces all items (every element a {@link UniversalRvData}); null clears the list. */
    public void setItems(@Nullable List<?> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(asRvData(newItems));
        }
        notifyDataSetChanged();
    }

    /** The item at the position, or null when the position is outside the list. */
    @Nullable
    public UniversalRvData getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /** Same as {@link #getItem(int)}. */
    @Nullable
    public UniversalRvData getItemAt(int position) {
        return getItem(position);
    }

    public void addItem(@NonNull UniversalRvData item) {
        addItem(item, items.size());
    }

    public void addItem(@NonNull UniversalRvData item, int position) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    /** Appends the items, every element a {@link UniversalRvData}. */
    public void addItems(@NonNull List<?> newItems) {
        addItems(newItems, items.size());
    }

    /** Inserts the items (every element a {@link UniversalRvData}) at {@code position}. */
    public void addItems(@NonNull List<?> newItems, int position) {
        if (newItems.isEmpty()) {
            return;
        }
        items.addAll(position, asRvData(newItems));
        notifyItemRangeInserted(position, newItems.size());
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /** Removes {@code count} items starting at {@code start}. */
    public void removeItems(int start, int count) {
        if (count <= 0) {
            return;
        }
        items.subList(start, start + count).clear();
        notifyItemRangeRemoved(start, count);
    }

    /** Redraws the item equal to {@code item}, storing the given instance in its place. */
    public void updateItem(@NonNull UniversalRvData item) {
        int position = items.indexOf(item);
        if (position >= 0) {
            updateItem(position, item);
        }
    }

    public void updateItem(int position, @NonNull UniversalRvData item) {
        items.set(position, item);
        notifyItemChanged(position);
    }

    public void clearItems() {
        int count = items.size();
        items.clear();
        notifyItemRangeRemoved(0, count);
    }

    /**
     * Replaces the items with {@code newList} (every element a {@link UniversalRvData}) and tells the list only what changed, as decided by
     * the {@link #getDiffCallback() diff callback}.
     */
    public void performDiffUtil(@NonNull List<?> newList) {
        final List<UniversalRvData> oldItems = new ArrayList<>(items);
        final List<UniversalRvData> newItems = asRvData(newList);
        final UniversalDiffCallback<UniversalRvData> callback = diffCallback;
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldItems.size();
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return callback.areItemsTheSame(oldItems.get(oldItemPosition), newItems.get(newItemPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return callback.areContentsTheSame(oldItems.get(oldItemPosition), newItems.get(newItemPosition));
            }

            @Nullable
            @Override
            public Object getChangePayload(int oldItemPosition, int newItemPosition) {
                return callback.getChangePayload(oldItems.get(oldItemPosition), newItems.get(newItemPosition));
            }
        });
        items.clear();
        items.addAll(newItems);
        result.dispatchUpdatesTo(this);
    }

    @NonNull
    private static List<UniversalRvData> asRvData(@NonNull List<?> list) {
        List<UniversalRvData> result = new ArrayList<>(list.size());
        for (Object item : list) {
            result.add((UniversalRvData) item);
        }
        return result;
    }

    @NonNull
    public UniversalDiffCallback<UniversalRvData> getDiffCallback() {
        return diffCallback;
    }

    public void setDiffCallback(@NonNull UniversalDiffCallback<UniversalRvData> diffCallback) {
        this.diffCallback = diffCallback;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Class<?> itemClass = items.get(position).getClass();
        Integer cached = viewTypes.get(itemClass);
        if (cached != null) {
            return cached;
        }
        int type = findRenderer(itemClass);
        if (type < 0) {
            throw new IllegalStateException("No renderer registered for " + itemClass.getName());
        }
        viewTypes.put(itemClass, type);
        return type;
    }

    /** The index of the renderer for the class itself, else for its nearest registered superclass. */
    private int findRenderer(Class<?> itemClass) {
        for (int i = 0; i < renderers.size(); i++) {
            if (renderers.get(i).getModelClass() == itemClass) {
                return i;
            }
        }
        int best = -1;
        for (int i = 0; i < renderers.size(); i++) {
            Class<?> candidate = renderers.get(i).getModelClass();
            if (candidate.isAssignableFrom(itemClass)
                    && (best < 0 || renderers.get(best).getModelClass().isAssignableFrom(candidate))) {
                best = i;
            }
        }
        return best;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return renderers.get(viewType).createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        renderers.get(holder.getItemViewType()).bindView(items.get(position), holder);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        renderers.get(holder.getItemViewType()).rebindView(items.get(position), holder, payloads);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof WindowAwareItemViewHolder) {
            ((WindowAwareItemViewHolder) holder).onAttachToWindow();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof WindowAwareItemViewHolder) {
            ((WindowAwareItemViewHolder) holder).onDetachFromWindow();
        }
    }
}
