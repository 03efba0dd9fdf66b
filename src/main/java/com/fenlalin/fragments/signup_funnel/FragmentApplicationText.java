/*
 * Lets the user edit their free application text, with a live count of characters left, and
 * uploads it to the backend when the Done menu item is chosen. onAttach prepares the PrefsManager,
 * the listener and the Mixpanel tracker, all of which the later steps read. onCreateView inflates
 * the layout, attaches the counter watcher and pre-fills the field from preferences with
 * setAppText. setAppText also adds or removes the profile URL depending on the stored visibility
 * flag. updateApplicaitonText checks the length, strips emoticons and posts the text, with this
 * fragment as the HttpClientListener. onHttpResponse then saves the text to preferences on status
 * 200 and notifies the host either way.
 */
package com.fenlalin.fragments.signup_funnel;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fenlalin.mobile.R;
import com.fenlalin.network.CustomHttpResponse;
import com.fenlalin.network.HttpClient;
import com.fenlalin.network.HttpClientListener;
import com.fenlalin.network.NoInternetConnectionException;
import com.fenlalin.preferences.PrefsManager;
import com.fenlalin.tracking.MixpanelEventsTracker;
import com.fenlalin.tracking.MixpanelTracker;
import com.fenlalin.utility.KeyboardHider;
import com.fenlalin.utility.UtilityHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FragmentApplicationText extends Fragment implements HttpClientListener {
    private static final String TAG = FragmentApplicationText.class.getSimpleName();
    /**
     * Argument keys shared by newInstance (which writes them) and onCreate (which reads them
     * back).
     */
    private static final String ARG_CALLING_ACTIVITY = "callingActivity";
    private static final String ARG_SIGNUP_MODE = "signup_mode";
    private static final String mTitle = "Create Account";
    /**
     * Holds the exact text that was sent, so onHttpResponse can save it to preferences once the
     * server accepts it.
     */
    private String mApplicationText;
    private MixpanelTracker mixpanelTracker;
    private String mCallingActivity = null;
    private String mSignupMode = null;
    private PrefsManager mPrefManager;
    private OnFragmentInteractionListener mListener;
    private TextView textCounter;
    /**
     * The counter's own colours, captured before any edit so they can be restored after it has
     * turned red.
     */
    private ColorStateList counterColors;
    /**
     * Both the counter display and the upload check use this limit.
     */
    final private int MAX_CHARACTERS = 2500;
    private View rootView;
    /**
     * Inserted before the profile URL by setAppText, and removed again when the profile is hidden.
     */
    private String PROFILE_INTRODUCTION = "More about me: ";

    private Activity activity = null;

    public FragmentApplicationText() {
    }

    public static FragmentApplicationText newInstance(String callingActivity, String signupMode) {
        FragmentApplicationText fragment = new FragmentApplicationText();
        Bundle args = new Bundle();
        args.putString(ARG_CALLING_ACTIVITY, callingActivity);
        args.putString(ARG_SIGNUP_MODE, signupMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Missing arguments are only logged, and mSignupMode is used only to label a Flurry event.
        if (getArguments() != null) {
            mCallingActivity = getArguments().getString(ARG_CALLING_ACTIVITY);
            if (mCallingActivity != null) {
                Log.i(TAG, "onCreate() CallingActivity- " + mCallingActivity);
            } else {
                Log.w(TAG, "onCreate() CallingActivity is NULL");
            }

            mSignupMode = getArguments().getString(ARG_SIGNUP_MODE);
            if (mSignupMode != null) {
                Log.i(TAG, "onCreate() SignupMode - " + mSignupMode);
            } else {
                Log.w(TAG, "onCreate() SignupMode is NULL");
            }

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(TAG, "onCreateOptionsMenu() - ");
        inflater.inflate(R.menu.menu_done, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(TAG, "onOptionsItemSelected() - ");
        switch (item.getItemId()) {
            case R.id.action_update:
                Log.i(TAG, "onOptionsItemSelected() - Update menu clicked");
                updateApplicaitonText();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateApplicaitonText() {
        Log.i(TAG, "updateApplicaitonText() - ");
        // The keyboard is hidden before any toast, so the message is not covered.
        new KeyboardHider().hideKeyboard(rootView, getActivity()); // Hide the keyboard
        EditText appText = (EditText) rootView.findViewById(R.id.applicatontext);
        // If getText is null the upload is abandoned with a toast.
        if (appText.getText() != null) {
            // The check counts the raw text: 2500 characters pass, while 2501 show a toast and
            // send nothing.
            if (appText.getText().length() > MAX_CHARACTERS) {
                Toast.makeText(getActivity(), "AppText exceeds maximum length. Remove some characters please!", Toast.LENGTH_SHORT).show();
                Log.w(TAG, "updateApplicaitonText() - AppText exceeds MAX_CHARACTERS. Found characters: " + appText.getText().length());
                return;
            }

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Emoticons are removed only after the length check, so the stored and sent value may
            // be shorter than what was counted.
            mApplicationText = UtilityHelper.removeEmoticonFromText(appText.getText().toString());
            nameValuePairs.add(new BasicNameValuePair("application_text", mApplicationText));
            try {
                Log.d(TAG, "updateApplicaitonText() - USER_ID: " + mPrefManager.getString("user_id"));

                // The endpoint path is built from the "user_id" preference, so that preference
                // must already be set.
                String updateAppTextRequestUrl = "https://backend.example/accounts/update/application_text/" + mPrefManager.getString("user_id") + "/";
                Log.d(TAG, "updateApplicaitonText() - updateAppTextRequestUrl: " + updateAppTextRequestUrl);
                                if (mSignupMode != null) {
                    FlurryAgent.logEvent(TAG + "updateApplicaitonText() - SigningMode: " + mSignupMode);

                }
                // The single application_text pair goes to HttpClient, and the outcome comes back
                // through onHttpResponse or onNoHttpResponse on this fragment.
                HttpClient httpClient = new HttpClient(this, updateAppTextRequestUrl, getActivity());
                httpClient.execute(nameValuePairs);
            } catch (NoInternetConnectionException ex) {
                Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                FlurryAgent.onError(TAG + ":updateApplicaitonText()", ex.getMessage(), ex);
            }
        } else {
            Toast.makeText(getActivity(), "Unable to upload text", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "updateApplicaitonText() - Preferences or AppText are null");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_application_text, container, false);
        textCounter = (TextView) rootView.findViewById(R.id.CounterResult);
        // The colours are read before the watcher is attached, while the counter still has its
        // layout colours.
        counterColors = textCounter.getTextColors();

        EditText appText = (EditText) rootView.findViewById(R.id.applicatontext);
        // The watcher is attached before setAppText, so setting the saved text fires onTextChanged
        // and the counter is correct from the start.
        appText.addTextChangedListener(mTextEditorWatcher);

        setAppText(appText);

        // Hide the keyboard
        new KeyboardHider().hideKeyboard(rootView, getActivity());
        return rootView;

    }

    private void setAppText(EditText appText) {

        Log.d(TAG, "setAppText() - ");
        String text = mPrefManager.getString("application_text");
        // The literal string "null" counts as no saved text and leaves the field as the layout set
        // it.
        if (!"null".equals(text)) {
            appText.setText(text);
        }


        String isVisible  =  mPrefManager.getString("is_visible");
        String profileUrl  = mPrefManager.getString("profile_url");
        Log.d(TAG, "setAppText() - Profile URl: " + profileUrl);
        Log.d(TAG, "setAppText() - Profile isVisible: " + isVisible);

        // With "True" and a non-empty URL, the URL is appended only if it is not already present,
        // so reopening the screen does not duplicate it. For example, "Hi" becomes "Hi", two line
        // breaks, the introduction, a line break and then the coloured URL.
        if (isVisible.equals("True") && !profileUrl.isEmpty() ){
            Log.d(TAG, "setAppText() - User want to put the profile url and has created a profile");
            if(!appText.getText().toString().contains(profileUrl)){
                Log.d(TAG, "setAppText() - First time adding it");
                String textWithIntroduction = appText.getText().toString() + "\r\n" + "\r\n" + PROFILE_INTRODUCTION;
                Spannable wordtoSpan = new SpannableString(profileUrl);
                // TextUtils.concat keeps the span, so the URL is shown in the link colour.
                wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.link_color)), 0, profileUrl.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                appText.setText(TextUtils.concat(textWithIntroduction, "\r\n", wordtoSpan));
            }else{
                Log.w(TAG, "setAppText() - Profile Url already in the application text");
            }
        }else if(isVisible.equals("False")){
            if(appText.getText().toString().contains(profileUrl)){
                Log.d(TAG, "setAppText() - Removing profile url from app text: " + appText.getText().toString());
                String noUrlText = appText.getText().toString().replace(profileUrl, "");
                String noProfileIntroduction = noUrlText.replace(PROFILE_INTRODUCTION,"");
                appText.setText( noProfileIntroduction);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity=activity;
        if(activity == null) Log.w(TAG,"onAttach() Activity is NULL!");
        
        // Retreive shared preferences
        mPrefManager = new PrefsManager(getActivity());
        try {
            // The cast failure is rethrown as ClassCastException with a message naming the host.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // The host must also implement MixpanelEventsTracker, or this cast throws.
        mixpanelTracker = ((MixpanelEventsTracker) getActivity()).retreiveMixpanelTracker();

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart()");

        ActionBar toolbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The title is set only when the host has a support action bar.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mTitle);
        }


        FlurryAgent.onPageView();
        FlurryAgent.logEvent(TAG + "onStart()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onApplicationTextUpdated();

        void onApplicationTextUpdatedError(String errorMessage);
    }

    @Override
    public void onHttpResponse(CustomHttpResponse customHttpResponse) {
        Log.d(TAG, "onHttpResponse() - AppText updated");
        if (customHttpResponse != null) {
            Log.d(TAG, "onHttpResponse() - StatusLine: " + customHttpResponse.getStatus());
            // Any status other than 200 counts as failure and the server's reason phrase goes to
            // the listener. A null response is silently ignored, and so is a listener that
            // onDetach has cleared while the request was in flight.
            if (customHttpResponse.getStatus().getStatusCode() != HttpStatus.SC_OK) {
                Log.w(TAG, "onHttpResponse() - Not OK: " + customHttpResponse.getStatus().getReasonPhrase());
                if (mListener != null)
                    mListener.onApplicationTextUpdatedError(customHttpResponse.getStatus().getReasonPhrase());
            } else {
                Log.w(TAG, "onHttpResponse() - Update went well");
                // The sent, emoticon-stripped text becomes the saved value that setAppText loads
                // next time.
                mPrefManager.setPref("application_text",mApplicationText);

                mixpanelTracker.track("Application Text Signup");
                EditText appText = (EditText) rootView.findViewById(R.id.applicatontext);
                // The property reads the field as it is now, not the sent text: an empty field
                // records "False".
                if(!appText.getText().toString().isEmpty()){
                    mixpanelTracker.setPeopleProperty("Application text filled", "True");
                }else{
                    mixpanelTracker.setPeopleProperty("Application text filled", "False");
                } 
                if (mListener != null)
                    mListener.onApplicationTextUpdated();
            }
        }
    }

    @Override
    public void onNoHttpResponse() {

    }


    /**
     * Keeps the counter showing how many characters are left, based on the field's full length
     * after each change.
     */
    private final TextWatcher mTextEditorWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
            Log.i(TAG, "beforeTextChanged() ");
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            Log.i(TAG, "onTextChanged() - CharactersTyped: " + String.valueOf(s.length()));
            if (textCounter != null) {
                // For example, 2510 characters give -10, shown in red, and deleting back to 2500
                // gives 0 with the original colours.
                int charactersLeft = MAX_CHARACTERS - s.length();
                Log.d(TAG, "onTextChanged() - CharactersLeft: " + String.valueOf(charactersLeft));
                textCounter.setText(String.valueOf(charactersLeft));
                // Red while over the limit, its own colours again once back under it.
                if (charactersLeft < 0) {
                    textCounter.setTextColor(Color.RED);
                } else {
                    textCounter.setTextColor(counterColors);
                }
            } else {
                Log.w(TAG, "onTextChanged() - textCounter is NULL");
            }
        }

        public void afterTextChanged(Editable s) {
            Log.i(TAG, "afterTextChanged() ");
        }
    };
}
