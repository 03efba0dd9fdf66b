/*
 * Stand-in for appcompat's AppCompatActivity: a Toolbar set as the support action bar becomes the
 * framework action bar (the theme has no window action bar).
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    private ActionBar mSupportActionBar;

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
        mSupportActionBar = null;
    }

    /**
     * Null until a Toolbar has been set as the support action bar.
     */
    public ActionBar getSupportActionBar() {
        if (mSupportActionBar == null && getActionBar() != null) {
            mSupportActionBar = new ActionBar(getActionBar());
        }
        return mSupportActionBar;
    }
}
