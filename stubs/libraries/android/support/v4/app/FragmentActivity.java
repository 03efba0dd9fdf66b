/*
 * Stand-in for the support library's FragmentActivity: a framework Activity whose support
 * fragment manager is a view of its framework fragment manager.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        // A new wrapper per call, unlike the support library's single manager.
        return new FragmentManager(getFragmentManager());
    }

    /**
     * Called on each resume, once the fragments have been resumed too.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        onResumeFragments();
    }

    protected void onResumeFragments() {
    }
}
