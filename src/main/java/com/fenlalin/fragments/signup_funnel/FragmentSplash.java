package com.fenlalin.fragments.signup_funnel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlalin.mobile.R;

/**
 * Shown by SignupActivity to a registered user for the second before MainActivity starts.
 */
public class FragmentSplash extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }
}
