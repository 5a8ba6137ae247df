/*
 * Adapts a PersonalMeals collection to list rows. The constructor and every notifyDataSetChanged
 * flatten it into one Meal list, getView renders each Meal as a PersonalMealList row, and setItems
 * writes a reordered flat list back into the collection. The row count comes from the collection's
 * getAllCount, while items are read from the flat copy, so the two must agree.
 */
package de.gardavia.android.app.view.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.gardavia.android.app.model.Meal;
import de.gardavia.android.app.model.PersonalMeals;

import java.util.ArrayList;

public class PersonalMealsListAdapter extends BaseAdapter {

	private Context context;
	private PersonalMeals personalMeals;
	private boolean pickMode = false;
	private PersonalMealList.PickListener pickListener;
	
	/**
	 * Flattened copy that getItem, getItems and getView index by position; it stays stale until
	 * notifyDataSetChanged or setItems replaces it.
	 */
	private ArrayList<Meal> flatList;
	
	public PersonalMealsListAdapter(Context context, PersonalMeals personalMeals,boolean pickMode, PersonalMealList.PickListener pickListener) {
		this.context = context;
		this.personalMeals = personalMeals;		
		this.pickMode = pickMode;
		this.pickListener = pickListener;
		this.flatList = personalMeals.getAsOneList();
	}
	
	@Override
	public int getCount() {
		return personalMeals.getAllCount();
	}

	@Override
	public Object getItem(int position) {
		return flatList.get(position);
	}
	
	public ArrayList<Meal> getItems() {
		return flatList;
	}

	public void setItems(ArrayList<Meal> flatList) {
		this.flatList = flatList;
		this.personalMeals.setFromOneList(flatList,true);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Reuses the given view only if it already is a PersonalMealList; any other view is
		// replaced by a new row.
		if (convertView == null || !PersonalMealList.class.isInstance(convertView))
			convertView = new PersonalMealList(context);

		((PersonalMealList) convertView).setData(flatList.get(position), pickMode);
		((PersonalMealList) convertView).setPickListener(pickListener);
		// Rows built after setData hand their deletion requests to the list that shows them too.
		((PersonalMealList) convertView).setRequestDeletionListener((PersonalMealList.RequestDeletionListener) parent.getParent());
		return convertView;	
	}
	
	@Override
    public boolean isEmpty() {
        return (personalMeals == null || getCount() <= 0);
    }
	
	@Override
	public void notifyDataSetChanged() {
		// Re-flattens before notifying observers, so views rebuilt in response read the current
		// meals.
		this.flatList = personalMeals.getAsOneList();
		super.notifyDataSetChanged();
	}
}
