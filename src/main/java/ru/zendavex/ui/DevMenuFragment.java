/*
 * Lets a developer pick or type the server API base URL: tapping a preset URL copies it into a
 * text field, and OK stores the text through Settings and then starts the home activity's pending
 * logout task. The field starts with the last saved URL, or with LPApplication.BASE_SERVER_API_URL
 * when none is saved. The adapter checks the row whose URL equals the field's current text, so the
 * checkmark tracks the field, not the tapped index. List taps and OK are both ignored while
 * isAllowItemClick returns false.
 */
package ru.zendavex.ui;

import android.os.AsyncTask;
import android.os.Bundle;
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
import ru.zendavex.utill.Settings;

public class DevMenuFragment extends BaseFragment
{
	public static final int BASE_INDEX = 0;

	private String login;
	private EditText editText;

	private int pos = -1;

	public DevMenuFragment() {
		isRootFragment = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		if (savedInstanceState != null && login == null)
		{
			login = savedInstanceState.getString("other_user_login");
		}

		root = inflater.inflate(R.layout.fragment_dev_menu, null);
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		UserHomeActivity.currentInflatedRoot = root;

		editText = (EditText) root.findViewById(R.id.complain_text);

		ListView listView = (ListView) root.findViewById(R.id.complain_lv);

		// A null and an empty saved URL both fall back to the built-in default.
		if (Settings.getLastBaseUrl() != null && !Settings.getLastBaseUrl().isEmpty())
		{
			pos = 0;
			editText.setText(Settings.getLastBaseUrl());
		}
		else
		{
			editText.setText(LPApplication.BASE_SERVER_API_URL);
		}

		final String[] serverUrls = getResources().getStringArray(R.array.dev_server_list);
		final ServerListAdapter adapter = new ServerListAdapter(inflater, serverUrls);
		listView.setVerticalScrollBarEnabled(false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!isAllowItemClick())
				{
					return;
				}

				// Copying the tapped URL into the field is what moves the checkmark, because
				// getView compares each row with the field text; notifyDataSetChanged then redraws
				// the rows.
				String item = (String) adapter.getItem(position);

				editText.setText(item);

				pos = position;
				adapter.notifyDataSetChanged();
			}
		});

		Button complainOkButton = (Button) root.findViewById(R.id.complain_btn_ok);
		complainOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!isAllowItemClick())
				{
					return;
				}

                String text = editText.getText().toString().trim();

                // The trimmed text must contain the REFERRER string followed by /api/; this is a
                // substring check, so that part may sit anywhere in the text.
                if (text.isEmpty() || !text.contains(getString(R.string.REFERRER) + "/api/"))
                {
                    LPApplication.getInstance().showToast("Неверный формат URL", Toast.LENGTH_LONG);
                    return;
                }

				LPApplication.hideSoftKeyboard(getActivity(), 0);

				// The URL is stored before logout is started.
				Settings.setLastBaseUrl(text);

                // logout automatically
                if (LPApplication.getInstance().getUserHomeActivity() != null)
                {
                    LPApplication.getInstance().getUserHomeActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An AsyncTask runs at most once, so the logout task is started only
                            // while it is neither running nor finished; otherwise nothing happens
                            // after saving.
                            if (UserHomeActivity.getInstance() != null
                                    && UserHomeActivity.getInstance().logoutTask != null
                                    && UserHomeActivity.getInstance().logoutTask.getStatus() != AsyncTask.Status.RUNNING
                                    && UserHomeActivity.getInstance().logoutTask.getStatus() != AsyncTask.Status.FINISHED)
                            {
                                UserHomeActivity.getInstance().logoutTask.executeInThreadPool();
                            }
                        }
                    });
                }
			}
		});

		// Clicks start disabled, so list taps and OK do nothing until the base class allows them
		// again.
		setAllowItemClick(false);

		return root;
	}


	@Override
	public void cleanUp()
	{

	}

	private class ServerListAdapter extends BaseAdapter
	{
		private final LayoutInflater mInflater;
		private final String[] serverUrls;

		public ServerListAdapter(LayoutInflater inflater, String[] serverUrls)
		{
			mInflater = inflater;
			this.serverUrls = serverUrls;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent)
		{
			final String serverUrl = (String) getItem(position);

			final Holder holder;
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.view_row_dev_server, parent, false);

				holder = new Holder();
				holder.serverUrl = (TextView) convertView.findViewById(R.id.complain_name);
				holder.checkbox = (ImageView) convertView.findViewById(R.id.complain_checkbox);

				convertView.setTag(holder);
			}
			else
			{
				holder = (Holder) convertView.getTag();
			}

			holder.serverUrl.setText(serverUrl);

			// Matching by text rather than by pos means a typed URL equal to a preset is also
			// checked, and duplicate presets would both be checked.
			if (editText.getText().toString().equals(serverUrl))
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
			return serverUrls.length;
		}

		@Override
		public Object getItem(int position) {

			if (getCount() == 0)
			{
				return null;
			}

			// A position at or past the end gives null, which getView then shows as the row text.
			return position < getCount() ? serverUrls[position] : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	private class Holder
	{
		TextView serverUrl;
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

		// Only a non-null login is saved, which matches the null check on restore.
		if (login != null)
		{
			outState.putString("other_user_login", login);
		}
	}

	@Override
	public String getActionBarTitle()
	{
		// A fixed title is returned only while attached, null otherwise.
		if (getActivity() != null)
		{
			return "Dev menu";
		}

		return null;
	}
}
