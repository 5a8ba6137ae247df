// Stand-in for the expandable list library, written from the app's calls: wraps a ListAdapter so
// that the toggle button of each row shows or hides that row's expandable view.
package com.tjerkw.slideexpandable.library;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.BitSet;

public class SlideExpandableListAdapter extends BaseAdapter {
	private final ListAdapter mWrapped;
	private final int mToggleButtonId;
	private final int mExpandableViewId;
	private final BitSet mOpen = new BitSet();
	ActionSlideExpandableListView mActionList;

	public SlideExpandableListAdapter(ListAdapter wrapped, int toggleButtonId, int expandableViewId) {
		mWrapped = wrapped;
		mToggleButtonId = toggleButtonId;
		mExpandableViewId = expandableViewId;
	}

	@Override
	public int getCount() {
		return mWrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mWrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mWrapped.getItemId(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = mWrapped.getView(position, convertView, parent);
		final View expandable = row.findViewById(mExpandableViewId);
		expandable.setVisibility(mOpen.get(position) ? View.VISIBLE : View.GONE);
		row.findViewById(mToggleButtonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips only this row and shows or hides it at once, whereas the library's adapter
				// animates the change and collapses the row that was open before.
				mOpen.flip(position);
				expandable.setVisibility(mOpen.get(position) ? View.VISIBLE : View.GONE);
			}
		});
		if (mActionList != null) {
			mActionList.bindActions(row, position);
		}
		return row;
	}
}
