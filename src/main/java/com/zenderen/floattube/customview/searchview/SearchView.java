/*
 * Builds a search bar from a layout and forwards its events to three optional listeners: the menu
 * button, text changes and keyboard submits, and the clear button. A searchOpen flag tracks
 * whether the suggestion list is showing; open and close switch it together with focus and, in
 * close, the soft keyboard. Text set from code through setTextInput or setQuery passes through the
 * same text watcher as typing, so the change listener sees it as well, and setQuery then submits.
 */
package com.zenderen.floattube.customview.searchview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenderen.playtube.R;

/**
 * Search box bar: a menu (back) button, the text box and a clear button, with the suggestion list
 * below them, shown only while the box is open.
 */
public class SearchView extends LinearLayout {

    public interface OnMenuClickListener {
        void onMenuClick();
    }

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface OnClearClickListener {
        void onClearClick();
    }

    private EditText editText;
    private RecyclerView suggestionList;
    private OnMenuClickListener menuClickListener;
    private OnQueryTextListener queryTextListener;
    private OnClearClickListener clearClickListener;
    /**
     * Follows the suggestion list's visibility and is changed only by open and close.
     */
    private boolean searchOpen;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.search_view, this, true);

        editText = findViewById(R.id.searchEditText);
        suggestionList = findViewById(R.id.suggestionRecyclerView);
        suggestionList.setLayoutManager(new LinearLayoutManager(context));

        findViewById(R.id.searchMenuBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener may be unset, so every event checks for null before calling it.
                if (menuClickListener != null) menuClickListener.onMenuClick();
            }
        });

        findViewById(R.id.searchClearBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText fires afterTextChanged, so the change listener gets an empty query
                // before onClearClick runs, and a focused, closed box opens again.
                editText.setText("");
                if (clearClickListener != null) clearClickListener.onClearClick();
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing in a closed box (after a search) opens it again for the suggestions.
                if (!searchOpen && editText.hasFocus()) open();
                // Runs on every change, including text set from code.
                if (queryTextListener != null) queryTextListener.onQueryTextChange(s.toString());
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Search and Done keys both submit and consume the action; any other action
                // returns false and gets the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    submit();
                    return true;
                }
                return false;
            }
        });
    }

    private void submit() {
        // The text goes out as a String, which may be empty; submit neither closes the box nor
        // hides the keyboard.
        if (queryTextListener != null) queryTextListener.onQueryTextSubmit(getQuery().toString());
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    /**
     * Suggestion rows come from the caller's adapter; this view only hosts them.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        suggestionList.setAdapter(adapter);
    }

    public void setSuggestionBackground(int color) {
        suggestionList.setBackgroundColor(color);
    }

    public void setTextColor(int color) {
        editText.setTextColor(color);
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        menuClickListener = listener;
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        queryTextListener = listener;
    }

    public void setOnClearClickListener(OnClearClickListener listener) {
        clearClickListener = listener;
    }

    public void open() {
        searchOpen = true;
        suggestionList.setVisibility(VISIBLE);
        // Focus moves to the box, so typing goes straight into it.
        editText.requestFocus();
    }

    public void close() {
        searchOpen = false;
        suggestionList.setVisibility(GONE);
        editText.clearFocus();
        // clearFocus alone does not dismiss the soft keyboard, so it is hidden through the box's
        // window token.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public boolean isSearchOpen() {
        return searchOpen;
    }

    /**
     * Sets the text and submits it.
     */
    public void setQuery(CharSequence query) {
        // Order matters: the text is set first, so getQuery inside submit reads the new query.
        setTextInput(query);
        submit();
    }

    /**
     * Sets the text, cursor at its end, without submitting.
     */
    public void setTextInput(CharSequence text) {
        editText.setText(text);
        // Using length() of the new text puts the cursor after its last character.
        editText.setSelection(editText.length());
    }

    public CharSequence getQuery() {
        // Returns the live Editable, which keeps changing with the box; a caller that needs a
        // fixed value calls toString.
        return editText.getText();
    }
}
