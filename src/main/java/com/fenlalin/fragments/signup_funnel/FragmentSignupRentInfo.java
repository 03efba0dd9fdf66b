/*
 * Collects a user's rental preferences during signup: a maximum rent, whether they want an
 * apartment, a room or both, and a city from a spinner. onAttach builds the PrefsManager that
 * onCreateView reads to refill the form, so attachment must come before view creation. The
 * "update" menu action runs checkUserData, and only when it passes does saveRentPreferences write
 * the same preference keys back and the host activity get told through onInputPropertyInfo. The
 * max rent field has a focus listener that shows a currency snackbar and checks the rent inline.
 * The checkboxes and the city spinner clear or set inline errors on each other.
 */
package com.fenlalin.fragments.signup_funnel;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fenlalin.mobile.R;
import com.fenlalin.preferences.PrefsManager;
import com.fenlalin.tracking.MixpanelEventsTracker;
import com.fenlalin.tracking.MixpanelTracker;
import com.fenlalin.utility.KeyboardHider;
import com.fenlalin.utility.UtilityFormFieldsChecker;

public class FragmentSignupRentInfo extends Fragment {
    private static final String TAG = FragmentSignupRentInfo.class.getSimpleName();
    /**
     * Set as the action bar title each time onStart runs.
     */
    private static final String mTitle = "Create Account";

    private PrefsManager mPrefManager;
    private MixpanelTracker mixpanelTracker;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private View coordinatorLayoutView;
    /**
     * Built once per view in onCreateView with indefinite length, so it stays up until the user
     * taps its action or its container view is hidden.
     */
    private Snackbar snackBarCurrency;

    private OnFragmentInteractionListener mListener;
    private TextView rentalTypeTextView, cityTextView_signup;
    private CheckBox apartment, room;
    private EditText maxRent;
    private Spinner spinnerCity;
    private ItemSelectedListener itemListener;
    private View rootView;

    /**
     * Starts true and turns false when the user taps the snackbar's action, after which focusing
     * the max rent field no longer shows it. The value is a plain field, so a new fragment
     * instance starts at true again.
     */
    private boolean showSnackBar = true;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentSignupRentInfo.
     */
    public static FragmentSignupRentInfo newInstance(String param1, String param2) {
        // The values go into the arguments bundle rather than fields, and onCreate reads them back
        // from there.
        FragmentSignupRentInfo fragment = new FragmentSignupRentInfo();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentSignupRentInfo() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is not invoked and the next/update
        // item never appears.
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(TAG, "onCreateOptionsMenu() - ");
        inflater.inflate(R.menu.menu_next, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(TAG, "onOptionsItemSelected() - ");
        boolean result;

        // Only the update item is handled here; any other item goes to the superclass, which
        // decides the return value.
        switch (item.getItemId()) {
            case R.id.action_update:
                Log.i(TAG, "onOptionsItemSelected() - Update menu clicked");
                saveRentInfo();

                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void saveRentInfo() {
        Log.i(TAG, "updateRentInfo() - ");
        // The keyboard is hidden before validation, so any inline error that checkUserData sets is
        // not covered by it.
        new KeyboardHider().hideKeyboard(rootView, getActivity());

        // checkUserData both marks invalid fields and returns the verdict, so nothing is saved and
        // the funnel does not advance unless every check passes.
        if (checkUserData(maxRent, room.isChecked(), apartment.isChecked())) {
            Log.w(TAG, "onClick() - Missing some important data");
            saveRentPreferences();
            mListener.onInputPropertyInfo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_signup_rent_info, container, false);

        rentalTypeTextView = (TextView) rootView.findViewById(R.id.rentalType_signup);
        cityTextView_signup = (TextView) rootView.findViewById(R.id.cityTextView_signup);

        apartment = (CheckBox) rootView.findViewById(R.id.rentInfoApartmentCheckbox);
        // Checkbox state is stored as the string "on" for checked and an empty string otherwise,
        // matching what saveRentPreferences writes. Any other stored value shows as unchecked.
        apartment.setChecked(mPrefManager.getString("wants_apartment").equals("on"));
        apartment.setOnClickListener(checkBoxClickListener);

        room = (CheckBox) rootView.findViewById(R.id.rentInfoRoomCheckbox);
        room.setChecked(mPrefManager.getString("wants_room").equals("on"));
        room.setOnClickListener(checkBoxClickListener);

        maxRent = (EditText) rootView.findViewById(R.id.rentInfoMaxRent);
        // The stored text is restored as typed, because saveRentPreferences saves the raw field
        // text rather than the parsed number.
        maxRent.setText(mPrefManager.getString("max_rent"));

        coordinatorLayoutView = rootView.findViewById(R.id.rentInfoSnackbarPosition);

        snackBarCurrency = Snackbar.make(coordinatorLayoutView, R.string.currencySnackMessage, Snackbar.LENGTH_INDEFINITE)
                .setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        Log.i(TAG, "onDismissed() - SNACKBAR");
                    }

                    @Override
                    public void onShown(Snackbar snackbar) {
                        Log.i(TAG, "onShown() - SNACKBAR");
                    }
                })
                .setAction("GOT IT", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(TAG, "onClick() - SNACKBAR: Got it");
                        // Dismissal through this action is what switches the snackbar off for
                        // later focus changes.
                        showSnackBar = false;
                    }
                });

        // On gaining focus, the snackbar is shown only when the field has no error and the user
        // has not dismissed it. On losing focus, the snackbar's container is hidden.
        maxRent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.i(TAG, "onFocusChange() - HasFocus: " + hasFocus + " ShowSnackBar: " + showSnackBar);

                if (hasFocus) {
                    if (maxRent.getError() == null && showSnackBar) {
                        Log.i(TAG, "onFocusChange() - Show Snack Bar - isShown(): " + coordinatorLayoutView.isShown());
                        if (!coordinatorLayoutView.isShown()) {
                            coordinatorLayoutView.setVisibility(View.VISIBLE);
                        }
                        snackBarCurrency.show();
                    }
                } else {
                    Log.i(TAG, "onFocusChange() - Hide Snack Bar - isShown: " + coordinatorLayoutView.isShown());
                    if (coordinatorLayoutView.isShown()) {
                        coordinatorLayoutView.setVisibility(View.GONE);
                    }
                }

                // The rent is parsed on both focus gain and focus loss, but only the focus-loss
                // branch below uses it.
                int rent = UtilityFormFieldsChecker.parseRent(maxRent.getText().toString());
                // Focusing the rent field before choosing any rental type flags the rental type
                // label and moves focus to it. The user must pick a type first, and the checkbox
                // listener clears that error once a box is checked.
                if (hasFocus && !room.isChecked() && !apartment.isChecked()) {
                    rentalTypeTextView.setError(getString(R.string.rental_type_not_selected_error));
                    rentalTypeTextView.requestFocus();
                } else if (!hasFocus && (room.isChecked() || apartment.isChecked())) {
                    // The two checkbox states and two false flags are passed to isMaxRentValid,
                    // the same call that checkUserData makes.
                    if (!UtilityFormFieldsChecker.isMaxRentValid(rent, room.isChecked(), apartment.isChecked(), false, false)) {

                        // The flag is persisted by showMaxRentDialog before it shows the dialog,
                        // so the explanatory dialog appears at most once per stored preferences,
                        // even across launches.
                        if(!mPrefManager.getBoolean("signup_max_rent_dialog_showed"))
                            showMaxRentDialog();

                        // A rent above MAX_RENT_MAX_VALUE gets the too-high message. Any other
                        // invalid rent, such as zero, gets the minimum-value message.
                        if (rent > UtilityFormFieldsChecker.MAX_RENT_MAX_VALUE)
                            maxRent.setError("Rent too hight");
                        else
                            maxRent.setError(getString(R.string.max_rent_min_value_error));
                    }
                }
            }
        });

        spinnerCity = (Spinner) rootView.findViewById(R.id.spinnerCityRentInfo);
        // The listener's constructor records the spinner's current item as the placeholder. It
        // must therefore be created before the setSelection call below. Otherwise the restored
        // city would be taken as the placeholder, and checkCityIsSelected would then reject it.
        itemListener = new ItemSelectedListener();
        spinnerCity.setOnItemSelectedListener(itemListener);

        // The city is stored by name. An empty or unknown stored city keeps index 0 (the
        // placeholder).
        int selectedItem = 0;
        // The loop does not stop at the first match, so if two entries share a name, the last one
        // is selected.
        for (int i = 0; i < spinnerCity.getCount(); i++) {
            if (String.valueOf(spinnerCity.getItemAtPosition(i)).equals(mPrefManager.getString("city"))) {
                selectedItem = i;
            }
        }
        spinnerCity.setSelection(selectedItem);

        return rootView;
    }

    private void saveRentPreferences() {
        // The raw text is stored, so an invalid value could only reach here if checkUserData had
        // passed it.
        mPrefManager.setPref("max_rent", maxRent.getText().toString());

        // Stores the selected item's string form, not its position; onCreateView selects it by name.
        String selectedCity = String.valueOf(spinnerCity.getSelectedItem());
        mPrefManager.setPref("city", selectedCity);

        // The "on" or empty encoding must match what onCreateView compares against when refilling
        // the checkboxes.
        if (apartment.isChecked()) {
            mPrefManager.setPref("wants_apartment", "on");
        } else {
            mPrefManager.setPref("wants_apartment", "");
        }

        if (room.isChecked()) {
            mPrefManager.setPref("wants_room", "on");
        } else {
            mPrefManager.setPref("wants_room", "");
        }

        Log.i(TAG, "saveRentPreferences() - MaxRent: " + maxRent.getText().toString() +
                        " SelectedCity: " + selectedCity +
                        " Appartment: " + mPrefManager.getString("wants_apartment") +
                        " Room: " + mPrefManager.getString("wants_room")
        );
    }

    /**
     * Both checks always run, so the rent and city errors can show together. The city check moves
     * focus to the city label, and the final requestFocus then moves it back to the rent field
     * when the rent is also wrong, so the rent field wins.
     */
    private boolean checkUserData(EditText maxRentView, boolean checkedRoom, boolean checkedApartment) {
        boolean infoCorrect = true;
        View focusView = null;

        int rent = UtilityFormFieldsChecker.parseRent(maxRentView.getText().toString());

        // Check if the rent is correct
        if (maxRentView.getText().toString().isEmpty() ||
                !UtilityFormFieldsChecker.isMaxRentValid(rent, checkedRoom, checkedApartment, false, false)) {
            if (rent > UtilityFormFieldsChecker.MAX_RENT_MAX_VALUE) {
                maxRentView.setError(getString(R.string.max_rent_max_value_error));
            } else {
                maxRentView.setError(getString(R.string.max_rent_min_value_error));
            }
            focusView = maxRentView;
            infoCorrect = false;
        }

        // Check if the City is selected
        if (!checkCityIsSelected(false)) {
            infoCorrect = false;
        }

        if (!infoCorrect && focusView != null) {
            // There was an error; don't attempt anything and focus the first
            // form field with an error.
            focusView.requestFocus();
        }

        return infoCorrect;
    }

    private void showMaxRentDialog() {
        Log.e(TAG, "showMaxRentDialog()");

        // The preference flag is written before the dialog is built, so a failure while showing it
        // still counts as shown.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {

                mPrefManager.setPref("signup_max_rent_dialog_showed", true);

                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.max_rent_error_dialog_title)
                        .setMessage(R.string.max_rent_message_popup_error)
                        .setPositiveButton(R.string.max_rent_error_dialog_positive_button, new DialogInterface.OnClickListener() {
                            // The positive button has no action of its own; tapping it just closes
                            // the dialog.
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
    }

    /**
     * A selection equal to the placeholder captured by ItemSelectedListener counts as no city.
     * When cleanPropertyType is true, which is the case for checkbox clicks, both rental type
     * boxes are unchecked as well. This stops a type being chosen before a city.
     */
    private boolean checkCityIsSelected(boolean cleanPropertyType) {
        boolean citySelected = true;

        // Check if the City is selected
        if (itemListener.getFirstItem().equals(spinnerCity.getSelectedItem())) {
            citySelected = false;

            Log.e(TAG, "checkCityIsSelected() - City not set yet: " + spinnerCity.getSelectedItem());
            cityTextView_signup.setError(getString(R.string.city_not_selected_error));
            cityTextView_signup.requestFocus();

            if (cleanPropertyType) {
                room.setChecked(false);
                apartment.setChecked(false);
            }
        }
        return citySelected;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Log.i(TAG, "onAttach()");

        // The host must implement OnFragmentInteractionListener, or this method throws. The cast
        // on the tracker line also requires the host to be a MixpanelEventsTracker, or it throws
        // ClassCastException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;

            mPrefManager = new PrefsManager(getActivity());
            mixpanelTracker = ((MixpanelEventsTracker) getActivity()).retreiveMixpanelTracker();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.i(TAG, "onStart()");

        // A page view and a named event are logged on every start, including when the user returns
        // to this screen.
        FlurryAgent.onPageView();

        FlurryAgent.logEvent(TAG + "onStart()");

        // The title is set and the bar re-shown if hidden, because an earlier screen may have
        // hidden the action bar.
        ActionBar toolbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (toolbar != null) {
            Log.i(TAG, "onStart() - Set Toolbar Title");
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mTitle);
            if(!((AppCompatActivity) getActivity()).getSupportActionBar().isShowing())
                ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        } else {
            Log.e(TAG, "onStart() - Toolbar Null");
        }

        // retreiveMixpanelTracker may have returned null in onAttach. In that case tracking is
        // skipped and only a warning is logged.
        if (mixpanelTracker != null) {
            mixpanelTracker.track("Start signup 1");

        } else {
            Log.w(TAG, "onCreate() - mMixpanelTracker is NULL!!!");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener reference is dropped on detach and set again by the next onAttach.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called only after the rent info has passed validation and been saved to preferences.
         */
        void onInputPropertyInfo();
    }

    /**
     * Shared by both checkboxes. Each click first re-checks the city, which may undo the click by
     * clearing both boxes. Only if a box is still checked afterwards is the rental type error
     * removed.
     */
    private View.OnClickListener checkBoxClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.i(TAG, "onCheckboxClicked() - ");

            checkCityIsSelected(true);

            if ((room.isChecked() || apartment.isChecked())
                    && rentalTypeTextView.getError() != null) {
                Log.i(TAG, "onCheckboxClicked() - Cleaning TextView Error");
                rentalTypeTextView.setError(null);
            }
        }
    };

    /**
     * Holds the placeholder city item and clears the city error whenever the spinner reports a
     * selection.
     */
    private class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
        // Item shown before the user picks a city
        public String firstItem;

        ItemSelectedListener() {
            // Captured once at construction, when the spinner still shows its default first entry.
            firstItem = String.valueOf(spinnerCity.getSelectedItem());
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // The error is cleared on any selection, including a reselection of the placeholder;
            // checkCityIsSelected sets it again on the next check.
            if (cityTextView_signup.getError() != null) {
                Log.i(TAG, "onCheckboxClicked() - Cleaning TextView Error from city spinner");
                cityTextView_signup.setError(null);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg) {
            Log.i(TAG, "onNothingSelected() - ");
        }

        public String getFirstItem() {
            return firstItem;
        }
    }
}
