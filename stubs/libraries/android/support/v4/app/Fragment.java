/*
 * Stand-in for the support library's Fragment (the support library is not served here).
 * android.app.Fragment.getActivity() is final and returns Activity, so this is not a subclass:
 * each Fragment owns a framework fragment (HostFragment) that the framework FragmentManager adds,
 * shows and drives, and that relays every lifecycle and options-menu callback to its owner.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    final HostFragment mHost = new HostFragment();

    public Fragment() {
        mHost.mOwner = this;
    }

    public static Fragment instantiate(Context context, String fname) {
        return instantiate(context, fname, null);
    }

    public static Fragment instantiate(Context context, String fname, Bundle args) {
        try {
            Class<?> clazz = Class.forName(fname, false, context.getClassLoader());
            Fragment fragment = (Fragment) clazz.getConstructor().newInstance();
            if (args != null) {
                args.setClassLoader(fragment.getClass().getClassLoader());
                fragment.setArguments(args);
            }
            return fragment;
        } catch (ReflectiveOperationException | ClassCastException e) {
            // A failure here throws a plain RuntimeException; the support library throws
            // Fragment.InstantiationException.
            throw new RuntimeException("Unable to instantiate fragment " + fname, e);
        }
    }

    public final FragmentActivity getActivity() {
        return (FragmentActivity) mHost.getActivity();
    }

    public void setArguments(Bundle args) {
        mHost.setArguments(args);
    }

    public final Bundle getArguments() {
        return mHost.getArguments();
    }

    public final String getTag() {
        return mHost.getTag();
    }

    public final Resources getResources() {
        return mHost.getResources();
    }

    public final String getString(int resId) {
        return mHost.getString(resId);
    }

    public final boolean isVisible() {
        return mHost.isVisible();
    }

    public void startActivity(Intent intent) {
        mHost.startActivity(intent);
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        mHost.setHasOptionsMenu(hasMenu);
    }

    public final FragmentManager getChildFragmentManager() {
        // Each call wraps the framework child manager anew, where the support library hands back
        // one child manager every time.
        return new FragmentManager(mHost.getChildFragmentManager());
    }

    /**
     * As in the support library, attaching to an activity also calls onAttach(Activity).
     */
    public void onAttach(Context context) {
        if (context instanceof Activity) {
            onAttach((Activity) context);
        }
    }

    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDetach() {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public void onPrepareOptionsMenu(Menu menu) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * The framework fragment behind a Fragment. Public and static, as the framework requires.
     */
    public static class HostFragment extends android.app.Fragment {

        Fragment mOwner;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            mOwner.onAttach(context);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mOwner.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return mOwner.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onStart() {
            super.onStart();
            mOwner.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            mOwner.onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
            mOwner.onPause();
        }

        @Override
        public void onStop() {
            super.onStop();
            mOwner.onStop();
        }

        @Override
        public void onDetach() {
            super.onDetach();
            mOwner.onDetach();
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            mOwner.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public void onPrepareOptionsMenu(Menu menu) {
            mOwner.onPrepareOptionsMenu(menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            return mOwner.onOptionsItemSelected(item);
        }
    }
}
