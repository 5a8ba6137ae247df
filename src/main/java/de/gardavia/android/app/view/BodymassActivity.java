package de.gardavia.android.app.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.gardavia.android.app.R;
import de.gardavia.android.app.model.NavigationDrawerItem;
import de.gardavia.android.app.view.diary.DiaryFragment;
import de.gardavia.android.app.view.login.LoginActivity;
import de.gardavia.android.app.view.settings.SettingsFragment;
import de.gardavia.android.app.view.start.StartFragment;
import de.gardavia.android.app.view.weight.WeightFragment;

/**
 * The main screen: start, diary, weight and settings pages, reached through the navigation drawer.
 */
public class BodymassActivity extends ProgressActivity {
	private static final int[] DRAWER_ICONS = { R.drawable.ic_menu_home, R.drawable.ic_menu_diary,
			R.drawable.ic_menu_weight, R.drawable.ic_menu_settings };

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ViewPager mViewPager;
	private ActionBarDrawerToggle mDrawerToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bodymass);
		mBodymassLoading = findViewById(R.id.bodymass_loading);

		mViewPager = (ViewPager) findViewById(R.id.bodymass_viewpager);
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				switch (position) {
					case 1:
						return new DiaryFragment();
					case 2:
						return new WeightFragment();
					case 3:
						return new SettingsFragment();
					default:
						return new StartFragment();
				}
			}

			@Override
			public int getCount() {
				return DRAWER_ICONS.length;
			}
		});

		String[] texts = getResources().getStringArray(R.array.navigation_items);
		NavigationDrawerItem[] items = new NavigationDrawerItem[texts.length];
		for (int i = 0; i < texts.length; i++) {
			items[i] = new NavigationDrawerItem(DRAWER_ICONS[i], texts[i]);
		}
		mDrawerList = (ListView) findViewById(R.id.navigation_drawer);
		mDrawerList.setAdapter(new ArrayAdapter<NavigationDrawerItem>(this, R.layout.drawer_listview_item, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView != null ? convertView
						: getLayoutInflater().inflate(R.layout.drawer_listview_item, parent, false);
				NavigationDrawerItem item = getItem(position);
				((ImageView) row.findViewById(R.id.drawer_icon)).setImageResource(item.iconId);
				((TextView) row.findViewById(R.id.drawer_text)).setText(item.navigationText);
				return row;
			}
		});
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onNavigationDrawerItemSelected(position);
			}
		});

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer,
				R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		String viewId = getIntent().getStringExtra(LoginActivity.EXTRA_NOTIFICATION_VIEW_ID);
		onNavigationDrawerItemSelected(viewId == null || viewId.isEmpty() ? 0 : Integer.parseInt(viewId));
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the page of the given drawer position and closes the drawer.
	 */
	public void onNavigationDrawerItemSelected(int position) {
		mViewPager.setCurrentItem(position);
		mDrawerList.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(GravityCompat.START);
	}
}
