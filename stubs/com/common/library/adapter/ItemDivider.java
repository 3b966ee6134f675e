// Stand-in for the maker's common library list divider: a vertical DividerItemDecoration.
package com.common.library.adapter;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

public class ItemDivider extends DividerItemDecoration {
    public ItemDivider(Context context) {
        super(context, VERTICAL);
    }
}
