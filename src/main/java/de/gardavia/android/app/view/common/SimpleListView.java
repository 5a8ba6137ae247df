/*
 * Lays out one child view per adapter item in a LinearLayout without recycling, and adds a
 * multi-select action mode. An observer registered in setAdapter rebuilds the children on each
 * adapter change. A long press starts the mode, a shared click listener then toggles rows through
 * checkView, and changes reach the listener set by setActionModeCallback. The mode ends once
 * nothing is selected, which resets listeners, checks and selection.
 */
package de.gardavia.android.app.view.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.Checkable;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;

public class SimpleListView extends LinearLayout {
	
	private android.widget.Adapter adapter;
	private View emptyView;
	/**
	 * Child indices of the checked rows, kept in descending order by checkView and cleared when
	 * the mode ends.
	 */
	private ArrayList<Integer> selectedItems = new ArrayList<Integer>();
	/**
	 * With no external callback, the mode still starts but prepares and handles no items.
	 */
	private ActionMode.Callback internalActionModeCallback = new ActionMode.Callback() {
		
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			
			for(int i = 0; i < getChildCount(); i++) {
				View view = getChildAt(i);
				view.setOnClickListener(clickListener);
			}
			
			// Taps toggle selection only while the mode is active, so the click listener is
			// attached here and removed on destroy.
			return actionModeCallback != null ? actionModeCallback.onCreateActionMode(mode, menu) : true;
		}
		
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return actionModeCallback != null ? actionModeCallback.onPrepareActionMode(mode, menu) : false;
		}
		
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			return actionModeCallback != null ? actionModeCallback.onActionItemClicked(mode, item) : false;
		}
		
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			actionMode = null;
			selectedItems.clear();
			
			for(int i = 0; i < getChildCount(); i++) {
				View view = getChildAt(i);
				view.setOnClickListener(null);
				((Checkable) view).setChecked(false);
			}
			
			if(actionModeCallback != null)
				actionModeCallback.onDestroyActionMode(mode);				
		}
	};
	/**
	 * Non-null only while an action mode runs; a long press starts a new one only when this is
	 * null.
	 */
	private ActionMode actionMode;
	private AbsListView.MultiChoiceModeListener actionModeCallback;
	
	private ItemClickListener clickListener = new ItemClickListener();
	
	private final DataSetObserver observer = new DataSetObserver() {

		@Override
		public void onChanged() {
			refreshViewsFromAdapter();
		}

		@Override
		public void onInvalidated() {
			removeAllViews();
		}
	};
	
	public SimpleListView(Context context) {
		super(context);
	}

	public SimpleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setEmptyView(View v) {
		this.emptyView = v;
	}

	public Adapter getAdapter() {
		return adapter;
	}

	public void setAdapter(Adapter adapter) {
		// Unregistering first stops the old adapter's later changes from rebuilding this view.
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);

		this.adapter = adapter;
		if (this.adapter != null)
			this.adapter.registerDataSetObserver(observer);
		initViewsFromAdapter();
	}

	public void setActionModeCallback(
			android.widget.AbsListView.MultiChoiceModeListener callBack) {
		this.actionModeCallback = callBack;
	}
	
	protected void initViewsFromAdapter() {
		removeAllViews();
		if (adapter != null) {
			// Each item view is requested with a null convertView, so nothing is recycled.
			if (adapter.isEmpty() && emptyView!= null)
				addView(emptyView);
			else
				for (int i = 0; i < adapter.getCount(); i++) {
					View newView = adapter.getView(i, null, this);					
					addView(prepareView(newView,i));
				}
		}
	}
		
	/**
	 * Adds a Margin Bottom ta the Layout Params of the View (Exept of the last Element)
	 * Sets a LongClickListener for ActionMode
	 * @returns the prepared View
	 **/
	private View prepareView(View view, int position) {
		
		// add Bottom margin except it is the last element
		if(position < adapter.getCount() - 1) {
			// Existing params are copied so width and height are kept; with three items, positions
			// 0 and 1 get the margin and position 2 does not.
			ViewGroup.LayoutParams oriParams = view.getLayoutParams();			
			LinearLayout.LayoutParams params;
			
			if (oriParams != null) {
				params = new LinearLayout.LayoutParams(oriParams);
			}
			else {
				params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			}			
			params.bottomMargin = dpToPx(2);
			view.setLayoutParams(params);
		}
		
		// Add longClickListener so we can start ActionMode
		view.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				boolean consume = false;
				
				if(actionMode == null && actionModeCallback != null) {
					// The context must be an Activity, and the pressed row becomes the first
					// selection; returning false otherwise lets the long press pass on.
					actionMode = ((Activity) getContext()).startActionMode(internalActionModeCallback);
					checkView(v);
					consume = true;
				}
				
				return consume;
			}
		});
		return view;
	}

	protected void refreshViewsFromAdapter() {
		int childCount = getChildCount();
		int adapterSize = adapter.getCount();

		// Every kept position is rebuilt, so margins follow the new last element: with 3 children
		// and 5 items, rows 0 to 2 are replaced and 3 and 4 added; with 5 children and 3 items,
		// the 2 views from index 3 are removed.
		int reuseCount = Math.min(childCount, adapterSize);
		for (int i = 0; i < reuseCount; i++) {
			removeViewAt(i);
			View newView = adapter.getView(i, null, this);
			addView(prepareView(newView, i), i);
		}
		/*
		 * if some entries have to be added, create and add new Views, else
		 * remove additional Views
		 */
		if (childCount < adapterSize) {
			for (int i = childCount; i < adapterSize; i++) {
				View newView = adapter.getView(i, null, this);
				addView(prepareView(newView, i), i);
			}
		} else if (childCount > adapterSize)
			removeViews(adapterSize, childCount - adapterSize);
	}

	public void checkView(View v) {

		if (actionMode != null && actionModeCallback != null && Checkable.class.isInstance(v)) {
			Checkable checkableView = (Checkable) v;
			checkableView.toggle();
			int position = indexOfChild(v);
			
			// indexOf turns the position into a list index, because remove(int) on this list
			// removes by index.
			if(!checkableView.isChecked() && selectedItems.contains(position))
				selectedItems.remove(selectedItems.indexOf(position));
			else if(checkableView.isChecked() && !selectedItems.contains(position))
				selectedItems.add(position);
			
			Collections.sort(selectedItems, Collections.reverseOrder());

			actionModeCallback.onItemCheckedStateChanged(actionMode, position, adapter.getItemId(indexOfChild(v)), checkableView.isChecked());

			// Finishing runs onDestroyActionMode, which unchecks all rows and clears the
			// selection.
			if(selectedItems.size() <= 0)
				actionMode.finish();
		}
	}
	
	
	public void stopActionMode() {
		if (actionMode!=null) {
			actionMode.finish();
		}
	}


	public  int dpToPx(int dp) {
	    Resources r = getResources();
	    // The result is truncated toward zero; 2 dp at density 1.5 gives 3 px.
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
	}
	

	private class ItemClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			checkView(v);
		}
	}

}
