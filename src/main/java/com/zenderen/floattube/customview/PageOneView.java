/*
 * Shows the list being played in a vertical RecyclerView and lets a tap restart the player on that
 * list. Rows arrive only through setData, which moves the highlight, replaces the rows and scrolls
 * to the current one. The click listener reads the adapter's rows back and gives PlayerStarter a
 * new list with the tapped index, so the adapter and the player never hold the same list object.
 */
package com.zenderen.floattube.customview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.common.lib.adapter.OnItemClickListener;
import com.zenderen.floattube.adapter.PlayingListAdapter;
import com.zenderen.floattube.entity.PlayingVideoList;
import com.zenderen.floattube.entity.VideoItem;
import com.zenderen.floattube.player.PlayerStarter;
import com.zenderen.playtube.R;

import java.util.ArrayList;

/**
 * "Now playlist" page of the player pager: the list being played, its current video highlighted.
 * A tap plays the same list from the tapped row.
 */
public class PageOneView extends FrameLayout {
    private RecyclerView recyclerView;
    private PlayingListAdapter adapter;

    public PageOneView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.page_one_view, this, true);

        recyclerView = findViewById(R.id.pageOneRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Starts empty, so nothing shows until the first setData call.
        adapter = new PlayingListAdapter(context, new ArrayList<VideoItem>());
        adapter.setItemListener(new OnItemClickListener<VideoItem>() {
            @Override
            public void onItemClick(int position, VideoItem item) {
                // A copy: setData refills the adapter's own list when the player hands this list back.
                PlayerStarter.startPlayer(getContext(), new PlayingVideoList(new ArrayList<VideoItem>(adapter.getItems()), position));
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void setData(PlayingVideoList list) {
        int position = list.getCurrentPosition();
        // Set before replaceItems, whose refresh then draws the highlight.
        adapter.setSelectedPosition(position);
        adapter.replaceItems(list.getVideoList());

        // Skips the scroll when the position falls outside the rows, for example -1, or 4 in a
        // four-row list, so an unset or stale position leaves the scroll where it is.
        if (position >= 0 && position < adapter.getItemCount()) {
            recyclerView.scrollToPosition(position);
        }
    }
}
