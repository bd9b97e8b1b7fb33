/*
 * Lets the user edit search filters (location, an age range, and near-me versus worldwide) and
 * persists them per account. On view creation, initSearchPreferences fills the fields from the
 * SharedPreferences file "searchData", using keys prefixed by the user's login. For anything never
 * saved, it falls back to the user's profile and its "meet" block. The widgets and their listeners
 * then edit those same fields directly. saveSearchPreferences writes them back, updates the meet
 * block, sends it to the account service on a background task and asks any attached SearchManager
 * to reload; it runs on the apply button and on every onSaveInstanceState.
 */
package ru.zendavex.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.sirenapp.app.R;

import ru.zendavex.adapter.LocationAutoCompleteAdapter;
import ru.zendavex.app.LPApplication;
import ru.zendavex.data.LPResponse;
import ru.zendavex.data.location.City;
import ru.zendavex.data.location.Country;
import ru.zendavex.data.location.Location;
import ru.zendavex.data.location.Region;
import ru.zendavex.data.user.User;
import ru.zendavex.data.user.UserBlock;
import ru.zendavex.manager.search.SearchManager;
import ru.zendavex.utill.LPAsyncTask;
import ru.zendavex.view.DelayAutoCompleteTextView;

/**
 * Fragment whose fields are shared by the widget listeners, initSearchPreferences and
 * saveSearchPreferences. A SearchManager set through setSearchManager is told to reload after each
 * save.
 */
public class SearchSettingsFragment extends BaseFragment {

    private final static String TAG = "SearchSettingsFragment";

    public static final int SEARCH_SEX_IGNORE = 0;
    public static final int SEARCH_SEX_MALE = 1;
    public static final int SEARCH_SEX_FEMALE = 2;
    public static final int SEARCH_SEX_BOTH = 3;

    /**
     * Kept no greater than tage by the picker listener, and stored under the login-prefixed key
     * _bage.
     */
    private int bage;// возраст от
    /**
     * Kept no less than bage by the picker listener, and stored under the login-prefixed key
     * _tage.
     */
    private int tage;// возраст до
    /**
     * Loaded from _searchWho if stored, otherwise from the meet block's m_pol, otherwise the
     * opposite of the user's sexId.
     */
    private int whoISearch;// кого я ищу
    private int[] lookForTargetValues;

    private DelayAutoCompleteTextView locationView;
    /**
     * Only sets the two switches' starting states; after that the switches themselves hold the
     * choice that gets saved.
     */
    private boolean nearMe;// искать рядом
    private SwitchCompat nearToggle;
    private SwitchCompat worldwideToggle;
    private boolean isWorldwide = false;
    /**
     * The selected location parts, replaced together when a suggestion is picked. They are saved
     * as id and name pairs, with id 0 and an empty name for a null part.
     */
    private City city = null;
    private Country country = null;
    private Region region = null;

    /**
     * Read from _searchPurp with default 0 and written back unchanged, since no widget here edits
     * it.
     */
    private int purpose;
    private boolean onlyOnline = false;
    private User user;
    /**
     * Opened in onCreateView; both initSearchPreferences and saveSearchPreferences need it set
     * first.
     */
    private SharedPreferences preference;
    private SearchManager searchManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The account's user supplies the login that prefixes every preference key, plus the
        // profile fallbacks, so it must be loaded before initSearchPreferences runs.
        user = LPApplication.getInstance().getAccountService().getUser();
        root = inflater.inflate(R.layout.fragment_search_settings, null);
        // Any exception inside this block is only printed, and the partly set-up root is still
        // returned.
        try {
            UserHomeActivity.currentInflatedRoot = root;
            preference = LPApplication.getInstance().getSharedPreferences("searchData", 0);
            // Must run before the widgets are set up below, because the location text, age pickers
            // and toggles all read the fields it fills.
            initSearchPreferences();
            Button apply = ((Button) root.findViewById(R.id.btn_apply));
            apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saving first also makes searchManager reload its preferences before its
                    // isSearchSettingsUpdated flag is raised.
                    saveSearchPreferences();
                    if (searchManager != null) {
                        searchManager.isSearchSettingsUpdated = true;
                        LPApplication.sendFireBaseEvent("search_change_send", null);
                    }
                    getActivity().onBackPressed();
                }
            });

            locationView = (DelayAutoCompleteTextView) root.findViewById(R.id.location);
            // Shows the stored location as plain text while the field is idle.
            Location location = new Location(country, region, city);
            locationView.setText(location.toString());

            locationView.setAdapter(new LocationAutoCompleteAdapter(getActivity(), 9));
            locationView.setLoadingIndicator((ProgressBar) root.findViewById(R.id.progress_bar));
            locationView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a suggestion is the only way city, region and country change after
                    // loading; typed text alone never alters them.
                    Location l = (Location) parent.getItemAtPosition(position);
                    city = l.getCity();
                    region = l.getRegion();
                    country = l.getCountry();
                    locationView.performCompletion();
                    LPApplication.getInstance().hideSoftKeyboard(getActivity(), 0);
                    // Requests focus on root so focus leaves the field, letting the focus listener
                    // below rewrite the text from the chosen location.
                    root.requestFocus();
                }
            });

            locationView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Losing focus restores the text from the stored location, discarding any
                    // typed query that was not picked. Gaining focus clears the text so typing
                    // starts a fresh search.
                    if (!hasFocus) {
                        Location l = new Location(country, region, city);
                        locationView.setText(l.toString());
                    } else {
                        locationView.setText("");
                    }
                }
            });

            nearToggle = (SwitchCompat) root.findViewById(R.id.toggle_nearme); //искать рядом со мной
            worldwideToggle = (SwitchCompat) root.findViewById(R.id.worldwide_toggle); // по всему миру

            final TextView tageTextView = (TextView) root.findViewById(R.id.tage_text_view);
            final TextView bageTextView = (TextView) root.findViewById(R.id.bage_text_view);
            final NumberPicker tageView = (NumberPicker) root.findViewById(R.id.tage_view);
            final NumberPicker bageView = (NumberPicker) root.findViewById(R.id.bage_view);
            final ImageView bageArrow = (ImageView) root.findViewById(R.id.bage_arrow);
            final ImageView tageArrow = (ImageView) root.findViewById(R.id.tage_arrow);

            // Labels show the loaded values at once; later picker changes update them only after a
            // delay.
            bageTextView.setText(getString(R.string.str_from_search) + " " + String.valueOf(bage));
            tageTextView.setText(getString(R.string.str_before_search) + " " + String.valueOf(tage));

            // Tapping the row shows or hides the picker, turning the arrow 180 degrees while it is
            // open.
            root.findViewById(R.id.bage_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bageView.getVisibility() == View.VISIBLE) {
                        bageView.setVisibility(View.GONE);
                        bageArrow.setRotation(0);
                    } else {
                        bageView.setVisibility(View.VISIBLE);
                        bageArrow.setRotation(180);
                    }
                }
            });
            // Same 18 to 79 range as the upper picker. Wrapping is turned off so scrolling stops
            // at the ends instead of jumping from 79 back to 18.
            bageView.setMinValue(18);
            bageView.setMaxValue(79);
            // Blocking descendant focus keeps the picker's inner text field from taking focus and
            // opening the keyboard.
            bageView.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            bageView.setValue(bage);
            bageView.setWrapSelectorWheel(false);
            bageView.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                @Override
                public void onValueChange(final NumberPicker picker, int oldVal, int newVal) {
                    // Clamps to tage so the range never inverts. With tage 30, scrolling the lower
                    // bound to 31 snaps the picker back to 30 and bage stays 30.
                    if (oldVal != newVal) {
                        if (newVal > tage) {
                            newVal = tage;
                            bageView.setValue(newVal);
                        }
                        bage = newVal;
                        // The label update waits 500 ms and checks isAdded, because the fragment
                        // may be detached by then and getString would throw.
                        picker.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (SearchSettingsFragment.this.isAdded()) {
                                    bageTextView.setText(getString(R.string.str_from_search) + " " + String.valueOf(bage));
                                }
                            }
                        }, 500);
                    }
                }
            });

            // Claims ACTION_MOVE for the picker so a scrolling parent does not steal the drag.
            // Every other action returns false and goes through normal handling.
            bageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Notify the ScrollView to stop handling touch events once we receive an ACTION_MOVE event
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        if (v.getParent() != null) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    // Make sure to pass the events to the NumberPicker
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        v.onTouchEvent(event);
                        return true;
                    }
                    return false;
                }
            });

            root.findViewById(R.id.tage_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tageView.getVisibility() == View.VISIBLE) {
                        tageView.setVisibility(View.GONE);
                        tageArrow.setRotation(0);
                    } else {
                        tageView.setVisibility(View.VISIBLE);
                        tageArrow.setRotation(180);
                    }
                }
            });
            tageView.setMinValue(18);
            tageView.setMaxValue(79);
            tageView.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            tageView.setValue(tage);
            tageView.setWrapSelectorWheel(false);
            tageView.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                @Override
                public void onValueChange(final NumberPicker picker, int oldVal, int newVal) {
                    if (oldVal != newVal) {
                        // Mirror of the lower picker: with bage 25, scrolling tage down to 24
                        // snaps it back to 25.
                        if (newVal < bage) {
                            newVal = bage;
                            tageView.setValue(newVal);
                        }
                        tage = newVal;
                        picker.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (SearchSettingsFragment.this.isAdded()) {
                                    tageTextView.setText(getString(R.string.str_before_search) + " " + String.valueOf(tage));
                                }
                            }
                        }, 500);
                    }
                }
            });

            // Same move handling as the lower picker, so the parent cannot intercept a drag on
            // this one either.
            tageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Notify the ScrollView to stop handling touch events once we receive an ACTION_MOVE event
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        if (v.getParent() != null) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    // Make sure to pass the events to the NumberPicker
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        v.onTouchEvent(event);
                        return true;
                    }
                    return false;
                }
            });

            // Exactly one switch starts checked: near-me when nearMe was saved true, worldwide
            // otherwise. These are set before any listener is attached, so none fires.
            if (nearMe) {
                nearToggle.setChecked(true);
                worldwideToggle.setChecked(false);
            } else {
                worldwideToggle.setChecked(true);
                nearToggle.setChecked(false);
            }

            worldwideToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                        nearToggle.setChecked(false);
                }
            });

            // Runs on every change, whether checked or unchecked. With location services off it
            // forces itself unchecked and shows a toast; when checked, it unchecks worldwide.
            nearToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                    Log.v("TEST", " LPApplication.getInstance().getGeoLocation().isLocationServicesEnabled():" + LPApplication.getInstance().getGeoLocation().isGeoLocationServiceEnabled());
                    // For example, unchecking worldwide turns this switch on; with services off it
                    // is reverted here, leaving both switches off after two toasts.
                    if (!LPApplication.getInstance().getGeoLocation().isGeoLocationServiceEnabled()) {
                        buttonView.setChecked(false);
                        LPApplication.getInstance().showToast(R.string.str_gps_location_disabled, Toast.LENGTH_SHORT);
                    }
                    if (isChecked)
                        worldwideToggle.setChecked(false);
                }
            });

            // Keeps the switches opposite. Checking sets isWorldwide and clears near-me;
            // unchecking clears isWorldwide and turns near-me on. setChecked only calls listeners
            // when the state actually changes, so the two listeners stop after one round.
            worldwideToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        isWorldwide = true;
                        nearToggle.setChecked(false);
                    } else {
                        isWorldwide = false;
                        nearToggle.setChecked(true);
                    }
                }
            });

            // The near-me row is visible only for Russian-language locales; the hidden switches
            // still keep and report their states.
            if (!LPApplication.currentLocale.getLanguage().equals("ru")) {
                root.findViewById(R.id.near_me_container).setVisibility(View.GONE);
            }

            // Logged on every view creation, whereas the apply button logs search_change_send only
            // when a SearchManager is attached.
            LPApplication.sendFireBaseEvent("search_change", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }

    @Override
    public String getActionBarTitle() {
        // getString needs an attached context, so a detached fragment yields a null title.
        if (getActivity() != null) {
            return getString(R.string.str_search_settings);
        } else
            return null;
    }

    public void initSearchPreferences() {
        // Each stored id falls back to the profile id. The key spellings here, such as _citiID,
        // must match those in saveSearchPreferences.
        int cityID = preference.getInt(user.login + "_citiID", user.cityId);
        int regionID = preference.getInt(user.login + "_regionID", user.regionId);
        int countryID = preference.getInt(user.login + "_countryID", user.countryId);

        String cityName = preference.getString(user.login + "_citiName", "");
        String regionName = preference.getString(user.login + "_regionName", "");
        String countryName = preference.getString(user.login + "_countryName", "");

        // Profile names are used only when all three stored names are empty. If any one was saved,
        // the stored names are kept as they are, empty ones included.
        if (cityName.isEmpty() && regionName.isEmpty() && countryName.isEmpty()) {
            cityName = user.cityName;
            regionName = user.regionName;
            countryName = user.countryName;
            if (cityID == user.cityId) {
                cityName = user.cityName;
            } else if (regionID == user.regionId) {
                regionName = user.regionName;
            } else if (countryID == user.countryId) {
                countryName = user.countryName;
            }
        }

        city = new City(cityID, cityName);
        region = new Region(regionID, regionName);
        country = new Country(countryID, countryName);
        Log.v("TEST", "countryId:" + countryID + " regionId:" + regionID + " cityId:" + cityID + "countryName:" + countryName + " regionName:" + regionName + " cityName:" + cityName);


        // Age bounds fall back to the meet block's non-empty m_bage and m_tage, otherwise to the
        // user's age and age plus 3. A user aged 25 with no meet block gets 25 to 28. These
        // strings are parsed below even when a stored value exists, so a non-numeric attribute
        // throws NumberFormatException.
        String buser_bage = user.getBlocksMap().get("meet") != null && ((UserBlock) user.getBlocksMap().get("meet")).getAttribut("m_bage") != null
                && ((UserBlock) user.getBlocksMap().get("meet")).getAttribut("m_bage").getValue().length() != 0 ?
                ((UserBlock) user.getBlocksMap().get("meet")).getAttribut("m_bage").getValue() : String.valueOf(user.age);
        String buser_tage = user.getBlocksMap().get("meet") != null && ((UserBlock) user.getBlocksMap().get("meet")).getAttribut("m_tage") != null
                && ((UserBlock) user.getBlocksMap().get("meet")).getAttribut("m_tage").getValue().length() != 0 ?
                ((UserBlock) user.getBlocksMap().get("meet")).getAttribut("m_tage").getValue() : String.valueOf(user.age + 3);
        // Without m_pol, the default is 2 when sexId is 1 and 1 otherwise.
        String buser_purpose = user.getBlocksMap().get("meet") != null && ((UserBlock) user.getBlocksMap().get("meet")).getAttribut("m_pol") != null
                && ((UserBlock) user.getBlocksMap().get("meet")).getAttribut("m_pol").getValue().length() != 0 ?
                ((UserBlock) user.getBlocksMap().get("meet")).getAttribut("m_pol").getValue() : String.valueOf(user.sexId == 1 ? 2 : 1);

        // Stored values win over the fallbacks; parsing the int after turning it into a string
        // gives the same int back.
        bage = Integer.parseInt(preference.getInt(user.login + "_bage", Integer.parseInt(buser_bage)) + "");
        tage = Integer.parseInt(preference.getInt(user.login + "_tage", Integer.parseInt(buser_tage)) + "");
        whoISearch = Integer.parseInt(preference.getInt(user.login + "_searchWho", Integer.parseInt(buser_purpose)) + "");
        // Purpose and near-me have no profile fallback and default to 0 and false.
        purpose = preference.getInt(user.login + "_searchPurp", 0);
        nearMe = preference.getBoolean(user.login + "_searchNear", false);
    }

    /**
     * Writes the current fields under login-prefixed keys and mirrors the age range into the meet
     * block. It then sends that block to the server in the background.
     */
    public void saveSearchPreferences() {

        SharedPreferences.Editor editor = preference.edit();
        // When all three parts are null, every stored name is empty, so the next
        // initSearchPreferences uses the profile names with ids 0.
        editor.putInt(user.login + "_citiID", city != null ? city.id : 0);
        editor.putInt(user.login + "_regionID", region != null ? region.id : 0);
        editor.putInt(user.login + "_countryID", country != null ? country.id : 0);

        editor.putString(user.login + "_citiName", city != null ? city.getName() : "");
        editor.putString(user.login + "_regionName", region != null ? region.getName() : "");
        editor.putString(user.login + "_countryName", country != null ? country.getName() : "");

        editor.putInt(user.login + "_bage", bage);
        editor.putInt(user.login + "_tage", tage);

        UserBlock meetBlock = ((UserBlock) user.getBlocksMap().get("meet"));
        // Only the m_bage and m_tage attributes present in the block are updated.
        if (meetBlock != null) {
            if (meetBlock.getAttribut("m_bage") != null)
                ((UserBlock) user.getBlocksMap().get("meet")).getAttribut("m_bage").setValue(String.valueOf(bage));
            if (meetBlock.getAttribut("m_tage") != null)
                ((UserBlock) user.getBlocksMap().get("meet")).getAttribut("m_tage").setValue(String.valueOf(tage));
        }

        editor.putInt(user.login + "_searchPurp", purpose);
        // The switch states are stored only while location services are on; otherwise the
        // previously saved values stay.
        if (LPApplication.getInstance().getGeoLocation() != null && LPApplication.getInstance().getGeoLocation().isGeoLocationServiceEnabled()) {
            editor.putBoolean(user.login + "_searchNear", nearToggle.isChecked());
            editor.putBoolean(user.login + "_worldwideToggle", worldwideToggle.isChecked());
        }
        // commit writes synchronously, so the values are on disk before
        // searchManager.initSearchPreferences runs.
        editor.commit();
        if (searchManager != null)
            searchManager.initSearchPreferences();

        // Runs the network call on a thread pool through LPAsyncTask, with the meet block as the
        // single argument. Only a failure is handled, by logging strErr.
        new LPAsyncTask<UserBlock, Void, LPResponse>(null) {
            @Override
            protected LPResponse doInBackground(UserBlock... userBlocks) {
                // An empty argument list returns an error response with code -1 instead of calling
                // editBlock.
                if (userBlocks == null || userBlocks.length == 0)
                    return new LPResponse(-1, getString(R.string.err_internet_failed), "UserEditBlockActivity. refreshData. blocks = " + userBlocks + " == null || " + userBlocks.length + " == 0");
                return LPApplication.getInstance().getAccountService().editBlock(userBlocks[0]);
            }

            @Override
            protected void onPostExecute(LPResponse lpResponse) {
                super.onPostExecute(lpResponse);
                if (!lpResponse.ok) {
                    Log.e(TAG, lpResponse.strErr.toString());
                }
            }
        }.executeInThreadPool(((UserBlock) user.getBlocksMap().get("meet")));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Also persists and uploads on every state save, so settings changed without pressing
        // apply are kept when the system saves the fragment's state.
        saveSearchPreferences();
    }

    /**
     * Optional; when it is null, saves skip the reload and the apply button sends no analytics
     * event.
     */
    public void setSearchManager(SearchManager searchManager) {
        this.searchManager = searchManager;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void cleanUp() {

    }

    /**
     * Casts the host to UserHomeActivity. It installs that activity's toolbar as the action bar
     * with an up button, a white title and a cancel icon that goes back, then hides the bottom
     * menu if it exists.
     */
    private void setupActionBar() {
        Toolbar toolbar = ((UserHomeActivity) getActivity()).getToolbar();
        ((UserHomeActivity) getActivity()).setSupportActionBar(toolbar);
        ((UserHomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((UserHomeActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        UserHomeActivity.getInstance().getToolbar().setTitleTextColor(getResources().getColor(R.color.white));

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_cancel));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        if (UserHomeActivity.getInstance().bottomMenuView != null)
            UserHomeActivity.getInstance().bottomMenuView.setVisibility(View.GONE);

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        // Re-run on every resume and in onBackEvent, so the toolbar setup is applied again
        // whenever this fragment resumes or receives that event.
        setupActionBar();
    }

    @Override
    public void onBackEvent() {
        setupActionBar();
    }
}
