// Stand-in for the Fragmentation library's support activity (me.yokeyword fragmentation, not served).
package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import java.util.List;

public class SupportActivity extends AppCompatActivity {

    /** Loads the root fragment into the container, replacing what was there. */
    public void loadRootFragment(int containerId, SupportFragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, fragment.getClass().getName())
                .commitNowAllowingStateLoss();
    }

    /** Back goes to the deepest visible fragment first, then up its parents. */
    @Override
    public void onBackPressed() {
        Fragment f = topVisible(getSupportFragmentManager());
        while (f != null) {
            if (f instanceof SupportFragment && ((SupportFragment) f).onBackPressedSupport()) {
                return;
            }
            f = f.getParentFragment();
        }
        // Back that no fragment handles goes to AppCompatActivity here; Fragmentation itself pops
        // its own stack when that stack holds more than one entry, and otherwise finishes the
        // activity.
        super.onBackPressed();
    }

    private static SupportFragment topVisible(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof SupportFragment && f.isAdded() && !f.isHidden() && f.getView() != null) {
                SupportFragment child = topVisible(f.getChildFragmentManager());
                return child != null ? child : (SupportFragment) f;
            }
        }
        return null;
    }
}
