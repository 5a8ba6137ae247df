package de.gardavia.android.app.view.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.gardavia.android.app.R;
import de.gardavia.android.app.model.BodymassModel;
import de.gardavia.android.app.model.PreferencesBodyMass;
import de.gardavia.android.app.view.login.LoginActivity;

/**
 * The settings page: personal meals, push settings, the web pages, logout and the app's version.
 */
public class SettingsFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, container, false);

		view.findViewById(R.id.settings_btn_meals).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MealSettingsActivity.class));
			}
		});
		view.findViewById(R.id.settings_btn_push).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), PushActivity.class));
			}
		});
		openUrlOnClick(view.findViewById(R.id.settings_btn_website), PreferencesBodyMass.URL_WEBSITE);
		openUrlOnClick(view.findViewById(R.id.settings_btn_imprint), PreferencesBodyMass.URL_IMPRINT);
		openUrlOnClick(view.findViewById(R.id.settings_btn_privacy), PreferencesBodyMass.URL_PRIVACY);

		view.findViewById(R.id.settings_btn_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BodymassModel model = BodymassModel.getInstance(getActivity());
				model.setAccessToken("");
				model.setRefreshToken("");
				model.setExpiresAt(0);
				model.setUser(null);
				model.clearUserData();
				startActivity(new Intent(getActivity(), LoginActivity.class));
				getActivity().finish();
			}
		});

		try {
			((TextView) view.findViewById(R.id.settings_version)).setText(getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return view;
	}

	private void openUrlOnClick(View button, final String url) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
	}
}
