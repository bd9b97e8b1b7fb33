/*
 * Shows a list of complaint reasons with one checkmark and a free-text field, then sends the
 * chosen reason and text about the user named by login to the account service. The selection lives
 * in the field pos: the list click handler writes it, and the adapter reads it on each redraw to
 * place the checkmark. Login must be set through setLogin before the view is created, or be
 * restored from the saved state under the other_user_login key. On OK a background task submits
 * the complaint; success goes back, and failure shows the server error as a toast.
 */
package ru.zendavex.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sirenapp.app.R;

import ru.zendavex.app.LPApplication;
import ru.zendavex.data.LPResponse;
import ru.zendavex.utill.LPAsyncTask;

public class ComplainsFragment extends BaseFragment
{
	/**
	 * Position of the reason that requires typed text; it is also the default selection, so on a
	 * fresh screen OK does nothing until some non-blank text is entered.
	 */
	public static final int OTHER_INDEX = 7;
	
	private String login;
	private EditText editText;
	
	/**
	 * Zero-based index of the selected reason, shared by the click listener, the adapter and the
	 * OK handler; it is not written to the saved state.
	 */
	private int pos = OTHER_INDEX;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// A login already given through setLogin wins, so the saved copy is used only when the
		// field is still null.
		if (savedInstanceState != null && login == null)
		{
			login = savedInstanceState.getString("other_user_login");
		}
		
		root = inflater.inflate(R.layout.fragment_complain, null);
		// An empty click handler makes the root consume taps, so they don't fall through to views
		// beneath it.
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		UserHomeActivity.getInstance().getSupportActionBar().show();
		
		UserHomeActivity.currentInflatedRoot = root;
		
		editText = (EditText) root.findViewById(R.id.complain_text);
		
		ListView listView = (ListView) root.findViewById(R.id.complain_lv);
		
		final String[] complainsReasonsList = getResources().getStringArray(R.array.complains);
		final ComplainsAdapter adapter = new ComplainsAdapter(inflater, complainsReasonsList);
		listView.setVerticalScrollBarEnabled(false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pos = position;
				// Redraws the rows so the checkmark moves to the newly tapped reason.
				adapter.notifyDataSetChanged();
			}
		});
		
		Button complainOkButton = (Button) root.findViewById(R.id.complain_btn_ok);
		complainOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// the "other" reason requires a non-empty description
				if (pos == OTHER_INDEX && editText.getText().toString().trim().length() == 0)
				{
					return;
				}
				
				LPApplication.hideSoftKeyboard(getActivity(), 0);
				// The selected index is passed as the task parameter, so it is fixed at submit
				// time, while the text is read from the field again inside the task.
				new LPAsyncTask<Integer, Void, LPResponse>(getActivity()) {
					
					private int position;

					@Override
					protected void onPreExecute() {
						// No progress dialog is shown and the task can't be cancelled; both flags
						// are set before the base onPreExecute runs.
						showDialog = false;
						setCancelable(false);
						super.onPreExecute();
					}
					
					@Override
					protected LPResponse doInBackground(Integer... params) {
						
						position = params[0];
						String text = editText.getText().toString().trim();
						
						// The service gets a one-based reason number: the first row is sent as 1
						// and the OTHER_INDEX row as 8.
						return LPApplication.getInstance().getAccountService().complain(login, position + 1, text);
					}
					
					@Override
					protected void onPostExecute(LPResponse result) {
						super.onPostExecute(result);
						
						if (result.ok)
						{
							// The activity may be gone by the time the request returns, and then
							// back navigation is skipped.
							if (getActivity() != null)
							{
								getActivity().onBackPressed();
							}
						}
						else
						{
							LPApplication.getInstance().showToast(result.strErr.toString(), Toast.LENGTH_LONG);
						}
					}
					
				}.executeInThreadPool(pos);
			}
		});
		
		return root;
	}
	
	/**
	 * Run on resume and when returning from a child screen to restore the back arrow, show the
	 * toolbar and hide the bottom menu when it exists.
	 */
	private void setupActionBar()
	{
		Drawable drawable = getResources().getDrawable(R.drawable.ic_back_white);
		
		((UserHomeActivity)getActivity()).getToolbar().setNavigationIcon(drawable);
		
		UserHomeActivity.getInstance().showToolbar();
		if (UserHomeActivity.bottomMenuView != null)
		{
			UserHomeActivity.bottomMenuView.setVisibility(View.GONE);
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
	public void cleanUp()
	{
		
	}

	private class ComplainsAdapter extends BaseAdapter
	{
		private final LayoutInflater mInflater;
		private final String[] complainsReasonsList;
		
		public ComplainsAdapter(LayoutInflater inflater, String[] complainsReasonsList)
		{
			mInflater = inflater;
			this.complainsReasonsList = complainsReasonsList;
		}
		
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent)
		{
			final String complainText = (String) getItem(position);
			
			final Holder holder;
			// Rows are recycled: a view is inflated only when none is supplied, and its child
			// lookups are cached in a Holder tag.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.view_row_complain, parent, false);

				holder = new Holder();
				holder.complainText = (TextView) convertView.findViewById(R.id.complain_name);
				holder.checkbox = (ImageView) convertView.findViewById(R.id.complain_checkbox);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (Holder) convertView.getTag();
			}
			
			holder.complainText.setText(complainText);
			
			// Only the row equal to pos shows its checkmark; INVISIBLE rather than GONE keeps
			// every row the same layout.
			if (pos == position )
			{
				holder.checkbox.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.checkbox.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}

		@Override
		public int getCount() {
			return complainsReasonsList.length;
		}

		@Override
		public Object getItem(int position) {
			
			if (getCount() == 0)
			{
				return null;
			}
			
			// A position at or past the end gives null instead of throwing.
			return position < getCount() ? complainsReasonsList[position] : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}
	
	private class Holder
	{
		TextView complainText;
		ImageView checkbox;
	}

	public void setLogin(String login)
	{
		this.login = login;
	}
	
	public View getRoot()
	{
		return root;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Only a non-null login is written, which matches the null check when it is restored.
		if (login != null)
		{
			outState.putString("other_user_login", login);
		}
	}

	@Override
	public String getActionBarTitle()
	{
		// getString needs an attached fragment, so null is returned while detached.
		if (getActivity() != null)
		{
			return getString(R.string.str_manage_user_complain);
		}

		return null;
	}
}
