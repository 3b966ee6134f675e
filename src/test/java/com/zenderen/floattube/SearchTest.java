/*
 * Walks the search screen opened from the trending screen: suggestions while typing, the clear and
 * fill buttons, searching from a suggestion or the keyboard action, paging, playing a result, and
 * leaving with back. Suggestions and results arrive asynchronously, so every step waits on the
 * views of the one SearchFragment found after it resumes. Child counts cover only rows laid out,
 * while adapter counts cover all items, and each check uses whichever fits.
 */
package com.zenderen.floattube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zenderen.floattube.activity.MainActivity;
import com.zenderen.floattube.customview.searchview.SearchView;
import com.zenderen.floattube.entity.PlayingVideoList;
import com.zenderen.floattube.fragment.playtube.SearchFragment;
import com.zenderen.floattube.fragment.playtube.TrendingVideoFragment;
import com.zenderen.playtube.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestBase {

    /** The texts of one view id in the rows the list shows now. */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without that view are skipped, so the result can be shorter than the child
            // count.
            View view = list.getChildAt(i).findViewById(id);
            if (view != null) texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    @Test
    public void suggestionsSearchPagesAndBack() throws Exception {
        final MainActivity activity = launch("vn");
        final FragmentManager fm = activity.getSupportFragmentManager();
        // The search button sits in the trending fragment's view, so both the fragment and the
        // button must exist before the tap.
        waitFor(() -> find(fm, TrendingVideoFragment.class) != null
                && find(fm, TrendingVideoFragment.class).getView().findViewById(R.id.action_search) != null);
        find(fm, TrendingVideoFragment.class).getView().findViewById(R.id.action_search).performClick();
        waitFor(() -> find(fm, SearchFragment.class) != null && find(fm, SearchFragment.class).isResumed());
        // Captured once: the same SearchFragment keeps these views for the rest of the test.
        final View screen = find(fm, SearchFragment.class).getView();
        final SearchView box = screen.findViewById(R.id.searchView);
        final EditText input = screen.findViewById(R.id.searchEditText);
        final RecyclerView suggestions = screen.findViewById(R.id.suggestionRecyclerView);
        final RecyclerView results = screen.findViewById(R.id.recyclerView);
        final View noResult = screen.findViewById(R.id.no_result_text);
        assertTrue(box.isSearchOpen());

        // Typing the start of a title shows at most six suggestions that start with it.
        input.setText("sunset");
        // Six rows are expected for this prefix, the most suggestions shown.
        waitFor(() -> suggestions.getChildCount() == 6);
        for (String s : texts(suggestions, R.id.textView)) assertTrue(s, s.startsWith("sunset"));

        // The clear button empties the box and the suggestions; typing again brings them back.
        View gone = suggestions.getChildAt(0);
        screen.findViewById(R.id.searchClearBtn).performClick();
        assertEquals("", input.getText().toString());
        // The adapter is checked rather than the children, since row views can still be attached
        // after the data is cleared, which the tap below relies on.
        assertEquals(0, suggestions.getAdapter().getItemCount());
        gone.performClick();                                // a tap on a row going out searches nothing
        assertTrue(box.isSearchOpen());
        input.setText("sunset");
        waitFor(() -> suggestions.getChildCount() == 6);

        // The fill button puts a suggestion in the box without searching.
        suggestions.getChildAt(1).findViewById(R.id.fillTextBtn).performClick();
        // The second suggestion was "sunset drive"; filling puts it in the box and refreshes the
        // suggestions to the six starting with it.
        assertEquals("sunset drive", input.getText().toString());
        waitFor(() -> texts(suggestions, R.id.textView).equals(Arrays.asList("sunset drive", "sunset drive mix",
                "sunset drive mix vol.", "sunset drive mix vol. 1", "sunset drive mix vol. 2", "sunset drive mix vol. 3")));
        assertTrue(box.isSearchOpen());
        // Filling searched nothing, so the results stay empty.
        assertEquals(0, results.getAdapter().getItemCount());

        // A tap on a suggestion searches it and closes the box.
        suggestions.getChildAt(1).performClick();
        // After the refresh the second suggestion is "sunset drive mix", which yields three
        // results; the box takes that text and closes, and the suggestion list is hidden.
        waitFor(() -> results.getChildCount() == 3);
        assertEquals("sunset drive mix", input.getText().toString());
        assertFalse(box.isSearchOpen());
        assertEquals(View.GONE, suggestions.getVisibility());
        assertEquals(Arrays.asList("Sunset Drive Mix Vol. 1", "Sunset Drive Mix Vol. 2", "Sunset Drive Mix Vol. 3"),
                texts(results, R.id.textView));
        assertEquals(Arrays.asList("Marble Owl Music", "Marble Owl Music", "Marble Owl Music"), texts(results, R.id.channelName));
        assertEquals(Arrays.asList("487,330 views", "4,744,169 views", "4,670,443 views"), texts(results, R.id.viewCount));
        assertEquals(Arrays.asList("45:12", "48:54", "51:45"), texts(results, R.id.video_duration_text));

        // A query matching nothing shows the no-result text.
        input.setText("qwertyuiop");
        // Calling onEditorAction with IME_ACTION_SEARCH acts like the keyboard's search key.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> noResult.getVisibility() == View.VISIBLE);
        assertEquals(0, results.getAdapter().getItemCount());

        // More than 20 results: the next page comes on scroll, and nothing after the last.
        input.setText("mix");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // "mix" matches more than 20 videos, and the first page holds 20.
        waitFor(() -> results.getAdapter().getItemCount() == 20);
        assertEquals(View.GONE, noResult.getVisibility());
        results.scrollToPosition(19);
        // Scrolling to row 19, the last of the first page, loads the second page with the
        // remaining 2 results: 22 in all.
        waitFor(() -> results.getAdapter().getItemCount() == 22);
        results.scrollToPosition(21);
        // Scrolling to the last row must load nothing more; settle lets pending work finish before
        // the count is checked.
        settle();
        assertEquals(22, results.getAdapter().getItemCount());

        // An empty query searches nothing: the rows stay.
        input.setText("");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals(22, results.getAdapter().getItemCount());

        // A tap plays the results from that row.
        ShadowSettings.setCanDrawOverlays(true);
        // Tapping row 21 plays the whole list of 22 results, starting at the tapped row.
        PlayingVideoList playing = tapToPlay(results, 21);
        assertEquals(22, playing.getVideoList().size());
        assertEquals(21, playing.getCurrentPosition());

        // Back with the box open closes the box and keeps the screen; back again leaves it.
        input.requestFocus();
        // Focus plus new text reopens the box and shows suggestions for "late".
        input.setText("late");
        waitFor(() -> texts(suggestions, R.id.textView).contains("late night jazz mix"));
        assertTrue(box.isSearchOpen());
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(box.isSearchOpen());
        // The first back only closed the box, and the results are kept.
        assertTrue(find(fm, SearchFragment.class).isVisible());
        assertEquals(22, results.getAdapter().getItemCount());
        activity.onBackPressed();
        // The second back removes the SearchFragment and the trending screen shows again.
        waitFor(() -> find(fm, SearchFragment.class) == null);
        assertTrue(find(fm, TrendingVideoFragment.class).isVisible());
    }
}
