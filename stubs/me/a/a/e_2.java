// Stand-in for the Fragmentation library's support activity (me.yokeyword fragmentation, not served),
// under the obfuscated name the callers use.
package me.a.a;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import java.util.List;

public class e_2 extends AppCompatActivity {

    /** Loads the root fragment into the container, replacing what was there. */
    public void a(int containerId, g fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, fragment.getClass().getName())
                .commitNowAllowingStateLoss();
    }

    /** Back goes to the deepest visible fragment first, then up its parents. */
    @Override
    public void onBackPressed() {
        Fragment f = topVisible(getSupportFragmentManager());
        while (f != null) {
            if (f instanceof g && ((g) f).a()) {
                return;
            }
            f = f.getParentFragment();
        }
        super.onBackPressed();
    }

    private static g topVisible(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof g && f.isAdded() && !f.isHidden() && f.getView() != null) {
                g child = topVisible(f.getChildFragmentManager());
                return child != null ? child : (g) f;
            }
        }
        return null;
    }
}
