package com.zenderen.floattube.fragment.playtube;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenderen.playtube.R;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Holder screen whose only content is a TrendingVideoFragment placed in first_container.
 */
public class FirstFragment extends SupportFragment {
    public static FirstFragment newInstance() {
        Bundle args = new Bundle();
        FirstFragment fragment = new FirstFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_first, container, false);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        // Load the trending list only once into the container
        if (findChildFragment(TrendingVideoFragment.class) == null) {
            loadRootFragment(R.id.first_container, TrendingVideoFragment.newInstance());
        }
    }
}
