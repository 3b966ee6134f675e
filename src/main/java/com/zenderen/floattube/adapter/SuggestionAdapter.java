/*
 * Lists suggestion strings using the item_suggestion layout. Each row reports two actions to a
 * single SuggestionClickListener given to the constructor. A tap on the row goes to onItemClick
 * with the position and string, and a tap on the fill button goes to onSuggestionFill with the
 * same string.
 */
package com.zenderen.floattube.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenderen.playtube.R;
import com.common.lib.adapter.BaseRecyclerAdapter;
import com.common.lib.adapter.BaseViewHolder;
import com.common.lib.adapter.OnItemClickListener;

import java.util.List;

public class SuggestionAdapter extends BaseRecyclerAdapter<String> {
    private SuggestionClickListener listener;

    /**
     * One listener handles both row actions, so an implementation must provide onItemClick as well
     * as onSuggestionFill.
     */
    public interface SuggestionClickListener extends OnItemClickListener<String> {
        void onSuggestionFill(String keyword);
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.textView) TextView textView;

        @Override
        protected void onBind(Object obj) {
            bind((String) obj);
        }

        public ViewHolder(View view) {
            super(view);
            // The position is read at tap time, so a recycled holder reports the string it now
            // shows; nothing is sent unless isPositionValid() passes.
            view.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     if (isPositionValid()) {
                         listener.onItemClick(getAdapterPosition(), getItem(getAdapterPosition()));
                     }
                 }
             });
        }

        protected void bind(String content) {
            textView.setText(content);
        }

        /**
         * Called through the binding's debounced listener; it sends the string from the adapter's
         * list at the row's current position.
         */
        @OnClick(R.id.fillTextBtn) public void onClickFillTextBtn() {
            if (isPositionValid()) {
                listener.onSuggestionFill(getItem(getAdapterPosition()));
            }
        }
    }

    /**
     * The listener is required here, so every row is wired to it from the moment it is created.
     */
    public SuggestionAdapter(Activity activity, List<String> list, SuggestionClickListener listener) {
        super(activity, list);
        this.listener = listener;
    }

    @Override
    public BaseViewHolder<String> createHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_suggestion;
    }
}
