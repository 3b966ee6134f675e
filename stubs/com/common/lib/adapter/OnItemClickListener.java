// Stand-in for the maker's common library item click listener.
package com.common.lib.adapter;

public interface OnItemClickListener<T> {
    void onItemClick(int position, T item);
}
