/*
 * Search screen for a campaign that reuses SearchFragment but hides the faces gallery, shows one
 * grid of people without section titles and never shows the near-me section. initOtherPeople fills
 * that grid from the lists it is given, onBackEvent empties it after the search settings change,
 * and onConfigurationChanged recalculates the grid's columns. The action bar title is whatever was
 * last passed to setCampaignTitle.
 */
package ru.zendavex.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sirenapp.app.R;

import java.util.ArrayList;
import java.util.List;

import ru.zendavex.adapter.GridSectionAdapter;
import ru.zendavex.app.LPApplication;
import ru.zendavex.data.user.OtherUser;
import ru.zendavex.manager.search.SearchManager;

public class CampaignSearchFragment extends SearchFragment {

    private static final String TAG = "CampaignSearchFragment";
    private String campaignTitle;

    public CampaignSearchFragment() {
        // The fragment is marked as a root fragment from construction on.
        isRootFragment = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = super.onCreateView(inflater, container, savedInstanceState);
        LPApplication.sendGoogleAnalyticsScreenView("CampaignSearch");
        Log.e(TAG, "CampaignSearch onCreateView");
        return root;
    }

    @Override
    protected void initFacesGallery(ArrayList<OtherUser> photoListFacesArray) {
        root.findViewById(R.id.gallery_container).setVisibility(View.GONE);
    }

    @Override
    protected void initOtherPeople(ArrayList<OtherUser> array, ArrayList<OtherUser> photoListArray) {
        try {
            // The adapter is reused on later calls, with its old data cleared first.
            if (peopleAdapter == null) {
                peopleAdapter = new GridSectionAdapter(this);
                peopleAdapter.hideTitles = true;
            } else {
                peopleAdapter.clearData();
            }

            if (searchManager == null) {
                searchManager = new SearchManager(LPApplication.getInstance().getAccountService().getUser());
            }

            // Near-me results are switched off for this screen, which matches the empty
            // loadPeopleNearMe.
            searchManager.showNearMe = false;
            peopleAdapter.setTitlePeopleOther("");

            if (searchAdapter == null) {
                searchAdapter = new SearchFragment.SearchAdapter(getActivity(), peopleAdapter);
            } else {
                resetData();
            }

            searchListView.setAdapter(searchAdapter);

            // Each list is added only if it is non-null; photoListArray goes in through addData
            // and array through addDataPeopleNear.
            if (photoListArray != null) {
                peopleAdapter.addData(photoListArray);
            }
            if (array != null) {
                peopleAdapter.addDataPeopleNear(array);
            }

            peopleAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    @Override
    public void onBackEvent() {
        // Only a return from the search settings screen with changed settings empties the grid;
        // any other back event keeps the current results.
        if ("ru.zendavex.ui.SearchSettingsFragment".equals(previousFragmentTAG) && searchManager.isSearchSettingsUpdated) {
            peopleAdapter.setTitlePeopleOther("");
            peopleAdapter.clearData();
            peopleAdapter.clearDataPeopleNear();
            searchManager.showNearMe = false;
            resetData();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if(getActivity() == null || newConfig == null || peopleAdapter == null){
            return;
        }
        // Landscape adds 1 column on a tablet or 3 on a phone to the base count; for example, a
        // base of 3 gives 6 on a phone in landscape. The cached header views are then dropped so
        // they are rebuilt at the new width.
        peopleAdapter.columnsCount = LPApplication.SEARCH_COLUMNS_COUNT + ((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)?((LPApplication.isTablet) ? 1 : 3): 0);
        peopleAdapter.photoWidth = LPApplication.getInstance().getSearchPhotoWidth(6, 1, peopleAdapter.columnsCount);
        peopleAdapter.upperViews.clear();
        peopleAdapter.upperConverViews.clear();
        Log.v("TEST","peopleAdapter.columnsCount:"+peopleAdapter.columnsCount+" peopleAdapter.photoWidth:"+peopleAdapter.photoWidth);
        peopleAdapter.notifyDataSetChanged();
    }

    @Override
    public String getActionBarTitle() {
        return campaignTitle;
    }

    public void setCampaignTitle(String campaignTitle) {
        this.campaignTitle = campaignTitle;
    }

    @Override
    protected List<OtherUser> loadPeopleNearMe() {
        // Always returns an empty list, so no near-me people are loaded for a campaign.
        return new ArrayList<OtherUser>();
    }
}
