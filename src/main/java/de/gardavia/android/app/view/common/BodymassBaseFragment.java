package de.gardavia.android.app.view.common;

import android.support.v4.app.Fragment;

import de.gardavia.android.app.R;
import de.gardavia.android.app.service.INetworkCallback;
import de.gardavia.android.app.view.BodymassActivity;
import de.gardavia.android.app.view.dialoglayer.DialogHelper;

/**
 * The pages of the main screen; a request that finds no network hides the progress and says so.
 */
public class BodymassBaseFragment extends Fragment implements INetworkCallback {
	@Override
	public void callbackNoNetwork() {
		BodymassActivity bma = (BodymassActivity) getActivity();
		if (bma != null) {
			bma.hideProgress(true);
			DialogHelper.showInfo(bma, getString(R.string.error_general_network));
		}
	}
}
