// Stands in for EasyRecyclerView's RecyclerAdapter: the listener interfaces, and the shared base of
// both adapters (data rows, item clicks and a load-more / no-more footer row).
package com.jude.easyrecyclerview.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder<?>> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(int position);
    }

    public interface OnMoreListener {
        void onMoreShow();

        void onMoreClick();
    }

    public interface OnNoMoreListener {
        void onNoMoreShow();

        void onNoMoreClick();
    }

    private static final int FOOTER_TYPE = Integer.MIN_VALUE;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    protected List<T> items = new ArrayList<>();
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    private View footer;
    private OnMoreListener moreListener;
    private OnNoMoreListener noMoreListener;

    protected RecyclerAdapter(Context context) {
        this.context = context;
    }

    public abstract BaseViewHolder<?> OnCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void submitList(List<T> list);

    public Context getContext() {
        return context;
    }

    public int getCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    public void setMore(int layoutRes, OnMoreListener listener) {
        View view = LayoutInflater.from(context).inflate(layoutRes, new FrameLayout(context), false);
        view.setOnClickListener(v -> listener.onMoreClick());
        showFooter(view, listener, null);
    }

    public void setNoMore(View view, OnNoMoreListener listener) {
        view.setOnClickListener(v -> listener.onNoMoreClick());
        showFooter(view, null, listener);
    }

    /**
     * Drops the footer row and both listeners. The library's stopMore instead switches the footer
     * to the no-more view given to setNoMore.
     */
    public void stopMore() {
        if (footer == null) return;
        footer = null;
        moreListener = null;
        noMoreListener = null;
        notifyItemRemoved(items.size());
    }

    /**
     * setMore and setNoMore share this one footer slot, so each call replaces the other's view and
     * listener. The library keeps both views and switches between them.
     */
    private void showFooter(View view, OnMoreListener more, OnNoMoreListener noMore) {
        boolean had = footer != null;
        footer = view;
        moreListener = more;
        noMoreListener = noMore;
        if (had) notifyItemChanged(items.size());
        else notifyItemInserted(items.size());
    }

    @Override
    public int getItemCount() {
        return items.size() + (footer == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        return position >= items.size() ? FOOTER_TYPE : 0;
    }

    @Override
    public BaseViewHolder<?> onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FOOTER_TYPE) {
            FrameLayout box = new FrameLayout(parent.getContext());
            box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new BaseViewHolder<Object>(box);
        }
        BaseViewHolder<?> holder = OnCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(v -> {
            int p = holder.getAdapterPosition();
            if (clickListener != null && p >= 0 && p < items.size()) clickListener.onItemClick(p);
        });
        holder.itemView.setOnLongClickListener(v -> {
            int p = holder.getAdapterPosition();
            return longClickListener != null && p >= 0 && p < items.size() && longClickListener.onItemLongClick(p);
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder<?> holder, int position) {
        if (position < items.size()) {
            ((BaseViewHolder<T>) holder).setData(items.get(position));
            return;
        }
        FrameLayout box = (FrameLayout) holder.itemView;
        box.removeAllViews();
        if (footer.getParent() != null) ((ViewGroup) footer.getParent()).removeView(footer);
        box.addView(footer);
        OnMoreListener more = moreListener;
        OnNoMoreListener noMore = noMoreListener;
        View shown = footer;
        // Told after the layout pass, so a listener may change the list at once.
        handler.post(() -> {
            if (footer != shown) return;
            if (more != null) more.onMoreShow();
            if (noMore != null) noMore.onNoMoreShow();
        });
    }
}
