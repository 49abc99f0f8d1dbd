// Stands in for EasyRecyclerView's BaseViewHolder: a row holder that is handed its item on bind.
package com.jude.easyrecyclerview.common;

import android.content.Context;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void setData(M data) {
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int id) {
        return (T) itemView.findViewById(id);
    }

    public Context getContext() {
        return itemView.getContext();
    }
}
