// Stand-in for the maker's common library view holder: binds ButterKnife on its item view.
package com.common.lib.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    protected abstract void onBind(Object item);

    protected boolean isPositionValid() {
        return getAdapterPosition() != RecyclerView.NO_POSITION;
    }
}
