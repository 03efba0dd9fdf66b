/*
 * Stand-in for the appcompat ActionBar, handing the work to the framework action bar that the
 * activity's Toolbar provides.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentTransaction;

public class ActionBar {

    private final android.app.ActionBar mActionBar;

    ActionBar(android.app.ActionBar actionBar) {
        mActionBar = actionBar;
    }

    public void setTitle(CharSequence title) {
        mActionBar.setTitle(title);
    }

    public void show() {
        mActionBar.show();
    }

    public void hide() {
        mActionBar.hide();
    }

    public boolean isShowing() {
        return mActionBar.isShowing();
    }

    public interface TabListener {
        void onTabSelected(Tab tab, FragmentTransaction ft);

        void onTabUnselected(Tab tab, FragmentTransaction ft);

        void onTabReselected(Tab tab, FragmentTransaction ft);
    }

    public abstract static class Tab {
        public abstract int getPosition();
    }
}
