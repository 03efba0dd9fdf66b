/*
 * Stand-in for the support library's FragmentTabHost. The app only names it as a field type.
 */
package android.support.v4.app;

import android.content.Context;
import android.widget.TabHost;

public class FragmentTabHost extends TabHost {

    public FragmentTabHost(Context context) {
        super(context);
    }
}
