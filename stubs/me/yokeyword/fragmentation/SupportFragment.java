// Stand-in for the Fragmentation library's support fragment (me.yokeyword fragmentation, not served).
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class SupportFragment extends Fragment {
    protected FragmentActivity _mActivity;
    private boolean lazyInitDone;
    private Bundle savedState;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        savedState = savedInstanceState;
        if (!isHidden()) {
            lazyInit();
        }
    }

    /**
     * Only the hidden state drives lazy init here; Fragmentation also follows setUserVisibleHint,
     * so in a ViewPager its onLazyInitView waits until the page is visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && getView() != null) {
            lazyInit();
        }
    }

    private void lazyInit() {
        if (!lazyInitDone) {
            lazyInitDone = true;
            onLazyInitView(savedState);
        }
    }

    /** Called once, when the fragment is first visible. */
    public void onLazyInitView(Bundle savedInstanceState) {
    }

    /** Back press; true when handled. */
    public boolean onBackPressedSupport() {
        return false;
    }

    /** Loads the root child fragment into the container. */
    public void loadRootFragment(int containerId, SupportFragment f) {
        getChildFragmentManager().beginTransaction()
                .replace(containerId, f, f.getClass().getName())
                .commitNowAllowingStateLoss();
    }

    /** Loads several child fragments, showing the one at showIndex and hiding the others. */
    public void loadMultipleRootFragment(int containerId, int showIndex, SupportFragment... fs) {
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < fs.length; i++) {
            t.add(containerId, fs[i], fs[i].getClass().getName());
            if (i != showIndex) {
                t.hide(fs[i]);
            }
        }
        t.commitNowAllowingStateLoss();
    }

    /** Shows one child fragment and hides the other. */
    public void showHideFragment(SupportFragment show, SupportFragment hide) {
        FragmentTransaction t = getChildFragmentManager().beginTransaction().show(show);
        if (hide != show) {
            t.hide(hide);
        }
        t.commitNowAllowingStateLoss();
    }

    /** Finds a child fragment by its class. */
    @SuppressWarnings("unchecked")
    public <T extends SupportFragment> T findChildFragment(Class<T> cls) {
        return (T) getChildFragmentManager().findFragmentByTag(cls.getName());
    }

    /** Starts f over this fragment, in the same container, with a back stack entry. */
    public void start(SupportFragment f) {
        // No transition animation runs here, while Fragmentation animates start and pop by
        // default.
        getFragmentManager().beginTransaction()
                .add(getId(), f, f.getClass().getName())
                .hide(this)
                .addToBackStack(f.getClass().getName())
                .commit();
    }

    /** Pops the back stack of the manager this fragment lives in. */
    public void pop() {
        getFragmentManager().popBackStack();
    }
}
