/*
 * Shows users in a list whose rows each hold columnsCount photo cells, with a "near" section
 * first, capped at five rows, and the other people after it. getItem turns a row position into a
 * slice of one of the two user lists. getView takes a row from a cache keyed by position modulo
 * 12, or builds one, then sets the section title and fills each cell through initItemView.
 * initItemView loads avatars through ImageLoaderHelper and sends photo clicks to the
 * SearchFragment. The add and clear methods only change the lists and the near row count, so
 * refreshing the list is left to the caller.
 */
package ru.zendavex.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.request.target.Target;
import com.sirenapp.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import ru.zendavex.app.LPApplication;
import ru.zendavex.backend.image.ImageLoaderHelper;
import ru.zendavex.data.user.OtherUser;
import ru.zendavex.ui.SearchFragment;

@SuppressWarnings("rawtypes")
public class GridSectionAdapter extends BaseAdapter implements IAddData<OtherUser>
{
	private static final String TAG = GridSectionAdapter.class.getSimpleName();
	
	/**
	 * Caps the rows given to near people, so anyone past 5 * columnsCount is never shown. With 3
	 * columns and 20 near people, 7 rows are cut to 5 and 15 people are shown.
	 */
	private final int MAX_PEOPLE_NEAR_ROWS_COUNT = 5;

	/**
	 * Number of cached row slots: positions 0, 12 and 24 all share slot 0.
	 */
	private final int CACHED_ROWS_NUMBER = 12;
	/**
	 * Cell holders for each cached row slot, keyed by position % CACHED_ROWS_NUMBER and paired
	 * with upperConverViews under the same key.
	 */
	public HashMap<Integer, ArrayList<Holder>> upperViews;
	public HashMap<Integer, View> upperConverViews;
	public HashMap<Integer, Integer> adContainsViews;

	/**
	 * When true, isViewTitleVisible returns false for every row.
	 */
	public boolean hideTitles;
	/**
	 * Cells per row, also the divisor in the row counts and the slice width in getItem.
	 */
	public int columnsCount;
	public int photoWidth;

	/**
	 * Shared by every cell's touch listener, so a second ACTION_DOWN anywhere in the grid within
	 * 100 ms of the first is ignored.
	 */
	private boolean alreadyTouchedDown = false;

	private ArrayList<OtherUser> listPeopleOther;
	private ArrayList<OtherUser> listPeopleNear;
	private LayoutInflater layoutInflater;
	private String titlePeopleOther;
	private String titlePeopleNear;
	/**
	 * Rows taken by near people, recomputed and capped in addDataPeopleNear; getItem treats
	 * positions below it as near-people rows.
	 */
	private int peopleNearRowsCount;
	private WeakReference<Fragment> parentFragment;
	private SearchFragment searchFragment;

	public GridSectionAdapter(SearchFragment searchFragment)
	{
		upperViews = new HashMap<>();
		upperConverViews = new HashMap<>();
		adContainsViews = new HashMap<>();

		parentFragment = new WeakReference<Fragment>(searchFragment);
		this.searchFragment = searchFragment;

		Context context = searchFragment.getActivity();

		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Landscape widens the grid: tablets get one extra column, other devices three, so a base
		// of 3 becomes 6 on a phone.
		columnsCount = LPApplication.SEARCH_COLUMNS_COUNT;
		if (LPApplication.currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			columnsCount += LPApplication.isTablet ? 1 : 3;
		}

		// Used as both the width and height of every photo and its container, and as the requested
		// avatar size.
		photoWidth = LPApplication.getInstance().getSearchPhotoWidth(10, 0, columnsCount);
		Log.v("TEST", "photoWidth:" + photoWidth + " columnsCount:" + columnsCount);

		// The other people's title is left null here until setTitlePeopleOther is called.
		titlePeopleNear = context.getString(R.string.str_people_near_search);

		listPeopleNear = new ArrayList<>();
		listPeopleOther = new ArrayList<>();
	}

	public void clearAdViewAtPosition(Integer index)
	{
		adContainsViews.remove(index);
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup parent)
	{
		ArrayList<Holder> views = null;
		View view;
		final List<OtherUser> items = getItem(position);

		// rows are cached by position modulo CACHED_ROWS_NUMBER and reused only when fully built
		if ((convertview != null || upperViews.get(position % CACHED_ROWS_NUMBER) != null) && upperViews.get(position % CACHED_ROWS_NUMBER) != null && upperViews.get(position % CACHED_ROWS_NUMBER).size() == columnsCount)
		{
			// The condition comes down to the slot holding exactly columnsCount holders, whether
			// or not convertview is null; the cached row view for the slot is returned instead of
			// convertview.
			views = upperViews.get(position % CACHED_ROWS_NUMBER);
			view = upperConverViews.get(position % CACHED_ROWS_NUMBER);
			view.setAlpha(1.0F);
		}
		else
		{
			// A new row is built from the row layout plus one cell layout per column, added to its
			// root.
			view = layoutInflater.inflate(R.layout.view_row_search_grid_section, parent, false);
			ViewGroup rowRoot = (ViewGroup) view.findViewById(R.id.search_grid_section_row_root);

			views = new ArrayList<>();

			for (int index = 0; index < columnsCount; index++)
			{
				View convertview1 = layoutInflater.inflate(R.layout.view_row_search_item, null, false);

				// Tags are indexed by column so findViewWithTag can find them; the ImageView is
				// the first child of the tagged photo container.
				convertview1.findViewById(R.id.search_grid_section_row_photo).setTag("idPhoto_" + index);
				convertview1.findViewById(R.id.search_grid_section_row_name).setTag("idName_" + index);

				Holder holder = new Holder();

				holder.viewPhoto = ((ImageView)((ViewGroup)convertview1.findViewWithTag("idPhoto_" + index)).getChildAt(0));
				holder.viewName = (TextView)convertview1.findViewWithTag("idName_" + index);
				holder.isVisible = true;
				setLayoutParams(holder.viewPhoto);
				setLayoutParams((View)holder.viewPhoto.getParent());

				rowRoot.addView(convertview1);
				views.add(holder);

				// dims the photo while pressed and turns the release into a click
				holder.viewPhoto.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v2, MotionEvent event) {

						// While the fragment forbids item clicks, the photo is not dimmed and the
						// event goes on unhandled.
						if (!searchFragment.isAllowItemClick())
							return false;

						boolean result = false;

						switch (event.getAction()) {
							// Dims the photo and sets the shared flag, which is cleared after 100
							// ms by a Handler on the current thread's looper, or sooner on UP or
							// CANCEL.
							case MotionEvent.ACTION_DOWN:
								if (alreadyTouchedDown)
									return false;

								v2.setAlpha(0.5F);
								alreadyTouchedDown = true;
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										alreadyTouchedDown = false;
									}
								}, 100);
								break;
							case MotionEvent.ACTION_UP:
								// Fires the click listener set in initItemView, then restores full
								// opacity.
								v2.callOnClick();
								v2.setAlpha(1.0F);
								alreadyTouchedDown = false;
								break;
							case MotionEvent.ACTION_CANCEL:
								v2.setAlpha(1.0F);
								alreadyTouchedDown = false;

							default:
								break;
						}
						v2.requestLayout();

						// Returning false lets the view's own touch handling run after this
						// listener.
						return result;
					}
				});
			}

			// Consumes ACTION_DOWN on the row container so touches that land outside the photos
			// are handled by the row itself.
			view.findViewById(R.id.search_grid_section_row).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return event.getAction() == MotionEvent.ACTION_DOWN;
				}
			});

			// Stores the new row in its slot, replacing any row cached there before.
			upperViews.put(position % CACHED_ROWS_NUMBER, views);
			upperConverViews.put(position % CACHED_ROWS_NUMBER, view);
		}

		TextView title = (TextView) view.findViewById(R.id.search_grid_section_row_title);
		View separator = view.findViewById(R.id.separator);
		// Only the first row of each section gets a title; the separator is shown only for a title
		// that is not on row 0.
		if (isViewTitleVisible(position))
		{
			title.setText(getViewTitle(position));
			title.setVisibility(View.VISIBLE);
			separator.setVisibility((position>0)?View.VISIBLE:View.GONE);
		}
		else
		{
			title.setVisibility(View.GONE);
			separator.setVisibility(View.GONE);
		}

		{ // hiding by default
			final ViewGroup v = (ViewGroup) view.findViewById(R.id.search_grid_section_row_ad_placeholder);
			v.setVisibility(View.GONE);
			v.invalidate();
			v.requestLayout();
		}

		// Columns past the end of the slice get null and are blanked: with 7 users and 3 columns,
		// row 2 fills column 0 and blanks columns 1 and 2.
		for (int i = 0; i < columnsCount; i++)
			initItemView(i, items != null && items.size() > i ? items.get(i) : null, views);

		return view;
	}

	private void initItemView(final int i, final OtherUser item, final ArrayList<Holder> views)
	{
		
		// The cell already shows this user, so the image load and click listener already in place
		// are kept.
		if (item != null && views.get(i).login != null && views.get(i).login.equals(item.login))
		{
			return;
		}

		final ImageView viewPhoto = views.get(i).viewPhoto;
		final TextView viewName = views.get(i).viewName;

		final int visibility = item == null ? View.INVISIBLE : View.VISIBLE;
		// Empty cell: cancels any pending image request, hides the photo and name once, drops the
		// click, and clears login so the next real user is not skipped.
		if (item == null)
		{
			if (views.get(i).glideTarget != null) {
				views.get(i).glideTarget.getRequest().clear();
				views.get(i).glideTarget = null;
			}
			if (views.get(i).isVisible) {
				setVisibility(visibility, viewPhoto, viewName);
				views.get(i).isVisible = false;
				viewPhoto.setPadding(0,0,0,0);
				viewPhoto.setOnClickListener(null);
			}

			ImageLoaderHelper.getInstance().setCircleAvatar(LPApplication.getInstance().getAccountService().getUser(), views.get(i).viewPhoto, true, photoWidth, photoWidth, null, true, 300, null, null);

			views.get(i).login = null;

			return;
		}

		// The stored login drives the same-user check at the top of this method.
		views.get(i).login = new String(item.login);

		if (!views.get(i).isVisible)
		{
			setVisibility(visibility, viewPhoto, viewName);
			views.get(i).isVisible = true;
		}

		// A null name falls back to a fixed placeholder; any other name is trimmed.
		String strName = item.name == null ? "имя неизвестно" : item.name.trim();

		viewName.setText(strName);
		viewPhoto.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Turns clicks off right after opening the user, so further taps do nothing until
				// the fragment turns them back on.
				if (searchFragment.isAllowItemClick())
				{
					searchFragment.addViewUserFragment(item);
					searchFragment.setAllowItemClick(false);
				}
			}
		});

		// Keeps the Glide target so its request can be cleared if this cell later becomes empty.
		views.get(i).glideTarget =
				ImageLoaderHelper.getInstance().setCircleAvatar(item, views.get(i).viewPhoto, true, photoWidth, photoWidth, null, true, 300, item.avatarURL, null);
	}



	/**
	 * Writes into the view's existing LayoutParams in place, so the view must already have them.
	 */
	private void setLayoutParams(View view)
	{
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = photoWidth;
		params.width = photoWidth;
	}

	@Override
	public int getCount()
	{
		// Capped near rows plus ceil(others / columns): with 3 near rows, 3 columns and 10 others,
		// this gives 3 + 4 = 7.
		return peopleNearRowsCount + (listPeopleOther.size() / columnsCount + (listPeopleOther.size() % columnsCount > 0 ? 1 : 0));
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public List<OtherUser> getItem(int position)
	{
		if (getCount() == 0)
			return null;

		List<OtherUser> list;

		// With 2 near rows, position 5 maps to row 3 of the other people.
		if (position < peopleNearRowsCount)
			list = listPeopleNear;
		else
		{
			list = listPeopleOther;
			position -= peopleNearRowsCount;
		}

		return getItem(position, list);
	}

	/**
	 * Returns a subList view of up to columnsCount users starting at position * columnsCount, or
	 * null past the end. With 3 columns and 7 users, position 2 gives start 6, trimmed to one
	 * user. Being a view, it must not be used after its list changes.
	 */
	private List<OtherUser> getItem(int position, List list)
	{
		int start = columnsCount * position;
		if (start >= list.size())
			return null;

		int next = columnsCount;

		if ((start + next) > list.size())
			next = list.size() - start;

		List res = (list).subList(start, start + next);
		return res;
	}

	private boolean isViewTitleVisible(int position)
	{
		if (getItem(position) == null)
			return false;

		if (hideTitles)
			return false;

		// With no near people peopleNearRowsCount is 0, so only row 0 gets a title.
		return position == 0 || position == peopleNearRowsCount;
	}

	private String getViewTitle(int position)
	{
		String title = null;

		if (getItem(position) == null)
			return null;

		// Row 0 opens the other section when there are no near people, so it takes that title
		// instead.
		if (position == 0)
			title = listPeopleNear.size() > 0 ? getTitlePeopleNear() : getTitlePeopleOther();
		else if (isViewTitleVisible(position))
			title = getTitlePeopleOther();

		return title;
	}

	private String getTitlePeopleNear()
	{
		return titlePeopleNear;
	}

	private String getTitlePeopleOther()
	{
		return titlePeopleOther;
	}

	public void setTitlePeopleOther(String title)
	{
		titlePeopleOther = title;
	}

	public static void setAlpha(float alpha, TextView... views)
	{
		for (TextView view : views)
		{
			if (view != null)
				view.setAlpha(alpha);
		}
	}

	/**
	 * Takes an int alpha, 0 to 255, and applies it to each drawable rather than to the view.
	 */
	public static void setAlpha(int alpha, ImageView... views)
	{
		for (ImageView view : views)
		{
			if (view != null)
			{
				Drawable drawable = view.getDrawable();

				if (drawable != null)
					drawable.setAlpha(alpha);
			}
		}
	}

	public static void setVisibility(int visibility, View... views)
	{
		for (View view : views)
		{
			if (view != null)
				view.setVisibility(visibility);
		}
	}

	/**
	 * Appends to the other people only; getCount derives their rows from the list size.
	 */
	@Override
	public void addData(Collection<? extends OtherUser> data)
	{
		addData(data, listPeopleOther);
	}

	public void addDataPeopleNear(Collection<? extends OtherUser> data)
	{
		addData(data, listPeopleNear);
		// Ceiling division, then the cap: 7 near people in 3 columns gives 2 + 1 = 3 rows.
		peopleNearRowsCount = listPeopleNear.size() / columnsCount + (listPeopleNear.size() % columnsCount != 0 ? 1 : 0);
		if (peopleNearRowsCount > MAX_PEOPLE_NEAR_ROWS_COUNT)
			peopleNearRowsCount = MAX_PEOPLE_NEAR_ROWS_COUNT;
	}

	/**
	 * Null data is ignored; duplicates are appended as they come.
	 */
	private void addData(Collection<? extends OtherUser> data, List list)
	{
		if (data != null)
			list.addAll(data);
	}

	/**
	 * Leaves the near people untouched; clearDataPeopleNear also resets their row count.
	 */
	public void clearData()
	{
		listPeopleOther.clear();
	}

	public void clearDataPeopleNear()
	{
		listPeopleNear.clear();
		peopleNearRowsCount = 0;
	}

	/**
	 * Returns the live list, so a caller's changes reach the adapter without updating
	 * peopleNearRowsCount.
	 */
	public ArrayList<OtherUser> getNearMePeopleList()
	{
		return listPeopleNear;
	}

	public ArrayList<OtherUser> getOtherPeopleList()
	{
		return listPeopleOther;
	}

	/**
	 * State for one cell: login and isVisible let initItemView skip redundant updates.
	 */
	public class Holder
	{
		Target<Drawable> glideTarget;
		ImageView viewPhoto;
		TextView viewName;
		TextView viewDistance;
		boolean isVisible;
		String login;
	}

}
