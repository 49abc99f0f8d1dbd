// Stands in for EasyRecyclerView's RecyclerArrayAdapter: rows from a plain list, redrawn whole on change.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import com.jude.easyrecyclerview.common.RecyclerAdapter;
import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerArrayAdapter<T> extends RecyclerAdapter<T> {

    public RecyclerArrayAdapter(Context context, List<T> objects) {
        super(context);
        items = new ArrayList<>(objects);
    }

    @Override
    public void submitList(List<T> list) {
        items = new ArrayList<>(list);
        notifyDataSetChanged();
    }
}
