package de.gardavia.android.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * An activity with a loading view that its subclasses set and show while requests run.
 */
public class ProgressActivity extends FragmentActivity {
	protected View mBodymassLoading;

	public void showProgress(boolean animate) {
		setProgressVisible(true, animate);
	}

	public void hideProgress(boolean animate) {
		setProgressVisible(false, animate);
	}

	private void setProgressVisible(final boolean show, boolean animate) {
		if (mBodymassLoading == null) {
			return;
		}
		mBodymassLoading.animate().cancel();
		if (!animate) {
			mBodymassLoading.setAlpha(1);
			mBodymassLoading.setVisibility(show ? View.VISIBLE : View.GONE);
			return;
		}
		mBodymassLoading.setVisibility(View.VISIBLE);
		int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
		mBodymassLoading.animate().setDuration(duration).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mBodymassLoading.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
	}
}
