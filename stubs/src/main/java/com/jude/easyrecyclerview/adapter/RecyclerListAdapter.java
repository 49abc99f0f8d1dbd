// Stands in for EasyRecyclerView's RecyclerListAdapter: rows from submitted lists, updated by a DiffUtil diff
// worked out at once on the calling thread.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import androidx.recyclerview.widget.DiffUtil;
import com.jude.easyrecyclerview.common.RecyclerAdapter;
import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerListAdapter<T> extends RecyclerAdapter<T> {

    private final DiffUtil.ItemCallback<T> callback;

    public RecyclerListAdapter(Context context, DiffUtil.ItemCallback<T> callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    public void submitList(List<T> list) {
        List<T> oldItems = items;
        List<T> newItems = list == null ? new ArrayList<>() : new ArrayList<>(list);
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldItems.size();
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                return callback.areItemsTheSame(oldItems.get(oldPosition), newItems.get(newPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                return callback.areContentsTheSame(oldItems.get(oldPosition), newItems.get(newPosition));
            }
        });
        items = newItems;
        diff.dispatchUpdatesTo(this);
    }
}
