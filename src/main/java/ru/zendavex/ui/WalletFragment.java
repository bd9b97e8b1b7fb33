/*
 * Shows the wallet screen as a non-root fragment: building the view inflates fragment_wallet,
 * hides the action bar included in that layout and asks the account service for the current user.
 * On a configuration change it inflates the layout again and swaps it into the fragment's existing
 * view group.
 */
package ru.zendavex.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sirenapp.app.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

import ru.zendavex.app.LPApplication;

public class WalletFragment extends BaseFragment {

    private static final String TAG = "WalletFragment";

    private String serviceName;
    private ArrayList<NameValuePair> initParams;

    public WalletFragment() {
        super();
        isRootFragment = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	LPApplication.sendGoogleAnalyticsScreenView("wallet_screen");

        root = inflater.inflate(R.layout.fragment_wallet, null);

        // hide the action bar included in the layout
        root.findViewById(lib.base.R.id.action_bar).setVisibility(View.GONE);

        // The returned user is not kept; only the call itself is made.
        LPApplication.getInstance().getAccountService().getUser();

        return root;
    }
    
    @Override
    public void updateUI() {
    }
    
    @Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		
		// Re-inflates with the activity's inflater and replaces every child of the fragment's
		// view, which must be a ViewGroup, then clears its padding to zero.
		root = getActivity().getLayoutInflater().inflate(R.layout.fragment_wallet, null);
		ViewGroup contentFragment = (ViewGroup)getView();
		contentFragment.removeAllViews();
    	contentFragment.addView(root);
    	contentFragment.setPadding(0, 0, 0, 0);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void cleanUp() {

    }

    @Override
    public String getActionBarTitle() {
        // Returns null while detached, because getString needs an attached activity.
        if (getActivity() != null) {
            return getString(R.string.str_wallet_title);
        }
        return null;
    }

    public void setWalletMode(int paymentType, String service, ArrayList<NameValuePair> params) {
    }

    public void switchWalletPage(int page) {
    }
}
