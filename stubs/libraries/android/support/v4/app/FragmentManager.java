/*
 * Stand-in for the support library's FragmentManager: a view of a framework FragmentManager that
 * hands out the owning support Fragments of the framework fragments it holds.
 */
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {

    private final android.app.FragmentManager mManager;

    FragmentManager(android.app.FragmentManager manager) {
        mManager = manager;
    }

    static Fragment owner(android.app.Fragment fragment) {
        return fragment instanceof Fragment.HostFragment ? ((Fragment.HostFragment) fragment).mOwner : null;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(mManager.beginTransaction());
    }

    public Fragment findFragmentByTag(String tag) {
        return owner(mManager.findFragmentByTag(tag));
    }

    public List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        for (android.app.Fragment fragment : mManager.getFragments()) {
            Fragment owner = owner(fragment);
            if (owner != null) {
                fragments.add(owner);
            }
        }
        return fragments;
    }

    public boolean executePendingTransactions() {
        return mManager.executePendingTransactions();
    }

    public int getBackStackEntryCount() {
        return mManager.getBackStackEntryCount();
    }

    /**
     * This stub returns the framework's BackStackEntry, while the support library returns its own
     * FragmentManager.BackStackEntry type.
     */
    public android.app.FragmentManager.BackStackEntry getBackStackEntryAt(int index) {
        return mManager.getBackStackEntryAt(index);
    }
}
