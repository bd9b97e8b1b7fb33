/*
 * Shows two tabs of locally stored sticker sets: one with sets not owned, emptied unless the
 * current locale language is "ru", and one with owned sets sorted by sortPosition that the user
 * can reorder by dragging. onCreateView builds both tabs through addTabSpec, which creates each
 * adapter and wires its DragListView. updateUI refills both adapters from the database on resume
 * and after the back-event sync. The selected tab index survives recreation through the saved
 * instance state.
 */
package ru.zendavex.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.activeandroid.sebbia.query.Select;
import com.sirenapp.app.R;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.List;

import ru.zendavex.adapter.StickerSetListAdapter;
import ru.zendavex.app.LPApplication;
import ru.zendavex.data.LPResponse;
import ru.zendavex.data.sticker.StickerSet;
import ru.zendavex.utill.LPAsyncTask;

public class StickerSetFragment extends BaseFragment {
	private static final String TAG = "StickerSetFragment";

	private TabHost tabs;

	/**
	 * Null until onCreateView runs; updateUI skips whichever is still null.
	 */
	public StickerSetListAdapter stickerSetAdapter;
	public StickerSetListAdapter myStickerSetAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		root = inflater.inflate(R.layout.fragment_sticker_set_list, null);

		UserHomeActivity.currentInflatedRoot = root;

		tabs = root.findViewById(android.R.id.tabhost);
		tabs.setup();

		int indexTab = 0;

		// The "all" tab is added first and "my" second, so saved tab indexes 0 and 1 map to them
		// in that order.
		stickerSetAdapter = addTabSpec(indexTab++, "sticker_set_list", R.id.sticker_set_list, R.string.str_sticker_set_list_all, 0);
		myStickerSetAdapter = addTabSpec(indexTab, "my_sticker_set_list", R.id.my_sticker_set_list, R.string.str_sticker_set_list_my, 1);

		if (savedInstanceState != null && savedInstanceState.containsKey("selected_tab_index")) {
			tabs.setCurrentTab(savedInstanceState.getInt("selected_tab_index", 0));
		}
		else {
			tabs.setCurrentTab(0);
		}

		LPApplication.getInstance().setUpTabsStyle(tabs);
		// Each tab gets a horizontal padding of tiny_margin and a 10sp title. Tabs whose indicator
		// has no android.R.id.title view keep their text size.
		int w = getResources().getDimensionPixelSize(R.dimen.tiny_margin);
		for (int i = 0; i < tabs.getTabWidget().getChildCount(); ++i) {
			tabs.getTabWidget().getChildAt(i).setPadding(w, 0, w, 0);
			TextView title = tabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			if (title != null) {
				title.setTextSize(10);
			}
		}

		// setUpTabsStyle is applied again on every tab switch, not only once at setup.
		tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			                             @Override
			                             public void onTabChanged(String s) {
				                             LPApplication.getInstance().setUpTabsStyle(tabs);
			                             }
		                             }
		);

		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateUI();
	}

	private StickerSetListAdapter addTabSpec(int idx, String tag, int content_id, int tv_id, int mode) {
		StickerSetListAdapter adapter = null;
		TabHost.TabSpec spec = tabs.newTabSpec(tag);

		spec.setContent(content_id);
		spec.setIndicator(getActivity().getString(tv_id));

		tabs.addTab(spec);

		adapter = new StickerSetListAdapter(getActivity(), mode, this);

		// The list view shares its id with the tab content, so the tab shows this DragListView.
		DragListView ad = root.findViewById(content_id);
		ad.getRecyclerView().setVerticalScrollBarEnabled(true);
		ad.setDragListListener(new DragListView.DragListListenerAdapter() {
			@Override
			public void onItemDragEnded(int fromPosition, int toPosition) {
				// The listener is attached to both lists, but it always renumbers
				// myStickerSetAdapter. It numbers from 0 in current list order and saves each set,
				// so after moving the third set to the top, the sets read 0, 1, 2 in the new
				// order.
				if (fromPosition != toPosition) {
					int lastSortPosition = 0;

					for (StickerSet stickerSet : myStickerSetAdapter.getItemList()) {
						stickerSet.sortPosition = lastSortPosition++;
						stickerSet.save();
					}
				}
			}
		});

		ad.setLayoutManager(new LinearLayoutManager(getContext()));
		ad.setAdapter(adapter, true);
		// Dragging is limited to vertical reordering.
		ad.setCanDragHorizontally(false);

		return adapter;
	}

	@Override
	public void onBackEvent() {
	    new LPAsyncTask<Void, Void, LPResponse>(LPApplication.getInstance()) {
		    @Override
		    protected void onPreExecute() {
			    showDialog = false;
			    super.onPreExecute();
		    }

		    @Override
		    protected LPResponse doInBackground(Void ... params) {
			    // This error response is returned when the profile is still marked changed after
			    // the save attempt, because initUser is then skipped. onPostExecute ignores the
			    // result and only refreshes.
			    LPResponse response = new LPResponse(-1, LPApplication.getInstance().getString(R.string.err_internet_failed), "");

		        if (LPApplication.getInstance().isProfileChanged()) {
				    UserHomeActivity.getInstance().saveProfileSync();
		        }

			    if (!LPApplication.getInstance().isProfileChanged()) {
				    response = LPApplication.getInstance().getAccountService().initUser();
			    }

			    return response;
		    }

		    @Override
		    protected void onPostExecute(LPResponse response) {
			    super.onPostExecute(response);
			    updateUI();
		    }
	    }.executeInThreadPool();
    }

	@Override
	public void updateUI() {
		if (stickerSetAdapter != null) {
			// Not-owned sets load from the database here; a non-"ru" locale then empties this list
			// while leaving owned sets untouched.
			List<StickerSet> items = new Select().from(StickerSet.class).where("isOwned != ?", true).execute();
			Log.v("TEST", "locale:" + LPApplication.getInstance().currentLocale.getLanguage());
			if (!"ru".equals(LPApplication.getInstance().currentLocale.getLanguage())) {
				items.clear();
			}
			stickerSetAdapter.setItemList(new ArrayList<StickerSet>(items));
			stickerSetAdapter.notifyDataSetChanged();
		}

		if (myStickerSetAdapter != null) {
			// Ascending sortPosition matches the 0-based numbering that the drag listener writes.
			List<StickerSet> items = new Select().from(StickerSet.class).where("isOwned = ?", true).orderBy("sortPosition ASC").execute();


			myStickerSetAdapter.setItemList(new ArrayList<StickerSet>(items));
			myStickerSetAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void cleanUp() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (tabs != null) {
			// Read back under the same key in onCreateView.
			outState.putInt("selected_tab_index", tabs.getCurrentTab());
		}
	}

	@Override
	public String getActionBarTitle() {
		// Returns null while detached, since getString needs an attached activity.
		if (getActivity() != null) {
			return getString(R.string.str_sticker_set_list_title);
		}
        
		return null;
	}
}
