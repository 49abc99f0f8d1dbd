// Stands in for EasyRecyclerView: a RecyclerView inside a SwipeRefreshLayout, with progress, empty and
// error views shown one at a time in its place; rows arriving in the adapter bring the list back.
package com.jude.easyrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.jude.easyrecyclerview.common.RecyclerAdapter;

public class EasyRecyclerView extends FrameLayout {

    private final SwipeRefreshLayout refreshLayout;
    private final RecyclerView recyclerView;
    private final FrameLayout progressBox;
    private final FrameLayout emptyBox;
    private final FrameLayout errorBox;
    private View errorView;

    public EasyRecyclerView(Context context) {
        this(context, null);
    }

    public EasyRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        refreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBox = addBox(context);
        emptyBox = addBox(context);
        errorBox = addBox(context);
    }

    private FrameLayout addBox(Context context) {
        FrameLayout box = new FrameLayout(context);
        box.setVisibility(GONE);
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return box;
    }

    private static void fill(FrameLayout box, View view) {
        box.removeAllViews();
        if (view.getLayoutParams() == null) box.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        else box.addView(view);
    }

    private void show(View shown) {
        for (View v : new View[]{refreshLayout, progressBox, emptyBox, errorBox}) v.setVisibility(v == shown ? VISIBLE : GONE);
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
        // Only a change or an insert is heard here, and only a count above zero changes the view.
        // The library's observer also reacts to removals and moves, and it shows the empty view
        // when the count is zero. The cast also differs: it assumes a RecyclerAdapter, while the
        // library checks the adapter's type and falls back to getItemCount for other adapters.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (((RecyclerAdapter<?>) adapter).getCount() > 0) showRecycler();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }
        });
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return recyclerView.getAdapter();
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        recyclerView.setLayoutManager(manager);
    }

    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        recyclerView.setItemAnimator(animator);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void setEmptyView(View view) {
        fill(emptyBox, view);
    }

    public void setProgressView(View view) {
        fill(progressBox, view);
    }

    public void setErrorView(int layoutRes) {
        errorView = LayoutInflater.from(getContext()).inflate(layoutRes, errorBox, false);
        fill(errorBox, errorView);
    }

    public View getErrorView() {
        return errorView;
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        refreshLayout.setOnRefreshListener(listener);
    }

    public boolean isRefreshing() {
        return refreshLayout.isRefreshing();
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    public void showProgress() {
        show(progressBox);
    }

    public void showEmpty() {
        show(emptyBox);
    }

    public void showError() {
        show(errorBox);
    }

    public void showRecycler() {
        show(refreshLayout);
    }
}
