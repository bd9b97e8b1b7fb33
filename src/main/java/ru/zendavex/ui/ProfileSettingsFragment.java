/*
 * Builds the profile settings screen as an accordion. It inflates a layout and fills a
 * LinearLayout by hand with group and child views taken from ProfileSettingsAdapter. Clicking a
 * group asks the adapter to collapse every child registered with it, then toggles that group's own
 * child and indicator icon. The inflated root is also stored in the static
 * UserHomeActivity.currentInflatedRoot. On resume and on back events, the host toolbar gets a back
 * icon and the bottom menu is hidden.
 */
package ru.zendavex.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.sirenapp.app.R;

import ru.zendavex.adapter.ProfileSettingsAdapter;
import ru.zendavex.app.LPApplication;

public class ProfileSettingsFragment extends BaseFragment{
	private FragmentActivity mActivity;
	private Toolbar toolbar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// root is a field from BaseFragment; getRoot returns it.
		root = inflater.inflate(R.layout.fragment_edit_profile, null);
		mActivity = getActivity();
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.clearFocus();
			}
		});
		UserHomeActivity.currentInflatedRoot=root;
		toolbar = (Toolbar) root.findViewById(R.id.toolbar);
		final LinearLayout my_profile_personal_list= (LinearLayout) root.findViewById(R.id.my_profile_personal_list);
		final ProfileSettingsAdapter settingsAdapter= new ProfileSettingsAdapter(this.getActivity(),this);

		settingsAdapter.notifyDataSetChanged();

		// Each group gets one view. For a group with children, only the child at position 1 is
		// built, and it starts hidden.
		for (int i = 0; i < settingsAdapter.getGroupCount(); i++) {

			final View group = settingsAdapter.getGroupView(i, false, null,
					my_profile_personal_list);
			my_profile_personal_list.addView(group);
			if (settingsAdapter.getChildrenCount(i) > 0) {
				final View child = settingsAdapter.getChildView(i, 1, true, null,
						my_profile_personal_list);
				child.setVisibility(View.GONE);

				group.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// isExpanded is true when the child is currently hidden, so a click on a
						// hidden child expands it: the indicator switches to the expanded image
						// and the child becomes visible. collapseGroups runs first, so the toggle
						// below applies to this group after the others are collapsed.
						final boolean isExpanded =child.getVisibility()==View.GONE;
						settingsAdapter.collapseGroups(my_profile_personal_list);

						((ImageView)group.findViewById(R.id.group_indicator)).setImageResource(isExpanded? R.drawable.img_group_indicator_expanded: R.drawable.img_group_indicator);
						child.setVisibility(isExpanded? View.VISIBLE : View.GONE);
					}
				});
				my_profile_personal_list.addView(child);
				// Registering the child lets collapseGroups reach it when another group is
				// clicked.
				settingsAdapter.addChildView(child); // add in list for collapse
			}

		}

		LPApplication.sendGoogleAnalyticsScreenView("edit_settings");
		return root;
	}
	public View getRoot(){
		return  root;
	}


	@Override
	public String getActionBarTitle() {
		// getString needs an attached activity, so a detached fragment returns null as its title.
		if (getActivity() != null) {
			return getString(R.string.str_settings);
		} else {
			return null;
		}
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * The host must be UserHomeActivity, since both the cast and getInstance() depend on it.
	 */
	private void setupActionBar(){
		((UserHomeActivity)getActivity()).getToolbar().setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_white));
		if (UserHomeActivity.getInstance().bottomMenuView != null) {
			UserHomeActivity.getInstance().bottomMenuView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("BaseFragment", "onResume");
		setupActionBar();
	}

	@Override
	public void onBackEvent() {
		setupActionBar();
	}

	@Override
	public void cleanUp() {

	}
	
}
