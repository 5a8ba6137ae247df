// Stand-in for the expandable list library, written from the app's calls: a ListView whose rows'
// action buttons report the row view, the clicked button and the position to one listener.
package com.tjerkw.slideexpandable.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ActionSlideExpandableListView extends ListView {
	private OnActionClickListener mListener;
	private int[] mButtonIds = new int[0];

	public interface OnActionClickListener {
		void onClick(View itemView, View clickedView, int position);
	}

	public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setItemActionListener(OnActionClickListener listener, int... buttonIds) {
		mListener = listener;
		mButtonIds = buttonIds;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Only a SlideExpandableListAdapter gets action buttons bound; the library binds them for
		// any adapter.
		if (adapter instanceof SlideExpandableListAdapter) {
			((SlideExpandableListAdapter) adapter).mActionList = this;
		}
		super.setAdapter(adapter);
	}

	/** Hands clicks on the row's action buttons to the listener. */
	void bindActions(final View row, final int position) {
		for (int id : mButtonIds) {
			View button = row.findViewById(id);
			if (button != null) {
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View clicked) {
						if (mListener != null) {
							mListener.onClick(row, clicked, position);
						}
					}
				});
			}
		}
	}
}
