package com.zenderen.floattube.fragment.playtube;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenderen.playtube.R;

import me.a.a.g;

/**
 * Holder screen whose only content is a TrendingVideoFragment placed in first_container.
 */
public class FirstFragment extends g {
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
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        // Load the trending list only once into the container
        if (a(TrendingVideoFragment.class) == null) {
            a(R.id.first_container, TrendingVideoFragment.newInstance());
        }
    }
}
