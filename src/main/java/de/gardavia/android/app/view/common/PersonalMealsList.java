/*
 * Shows all personal meals as a list of PersonalMealList blocks through PersonalMealsListAdapter
 * and handles choosing several of them. setData builds the adapter and a multi-choice mode whose
 * menu deletes the chosen meals or, with exactly one chosen, opens ChangePersonalMealNameDialog to
 * rename it; while the mode is active, the attached blocks' heads stop opening and closing.
 * Deletions and renames change the adapter's data first and then ask ServiceManager to update the
 * server, with this view receiving the results. It also serves as the RequestDeletionListener of
 * blocks whose foods were all chosen.
 */
package de.gardavia.android.app.view.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import de.gardavia.android.app.R;
import de.gardavia.android.app.model.Meal;
import de.gardavia.android.app.model.PersonalMeals;
import de.gardavia.android.app.service.IPersonalMealsChangeCallback;
import de.gardavia.android.app.service.IPersonalMealsDeleteCallback;
import de.gardavia.android.app.service.IPersonalMealsGetCallback;
import de.gardavia.android.app.service.ServiceManager;
import de.gardavia.android.app.view.dialoglayer.DialogHelper;

import java.util.ArrayList;
import java.util.Collections;

public class PersonalMealsList extends RelativeLayout implements PersonalMealList.RequestDeletionListener, IPersonalMealsGetCallback, IPersonalMealsDeleteCallback, IPersonalMealsChangeCallback, ChangePersonalMealNameDialog.ChangeNameFinishListener{
	private SimpleListView mealGroupContentList;

	private PersonalMeals personalMeals;
	
	private PersonalMealsListAdapter mealGroupContentListAdapter;
	
	private boolean pickMode = false;
	
	/**
	 * Meal chosen for renaming, kept until the dialog reports back in onChangeNameFinished.
	 */
	private Meal tempRenameMeal;
	
	public PersonalMealsList(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.personal_meals_list, this);
		
		this.mealGroupContentList = (SimpleListView) findViewById(R.id.mealgroupcontentlist);
		this.mealGroupContentList.setScrollContainer(false);
	}
	
	@Override
	public void callbackNoNetwork() {
		DialogHelper.showInfo(this.getContext(), this.getContext().getResources().getString(R.string.error_general_network));
	}
	
	/**
	 * pickMode and pickListener are passed on to the adapter for its blocks.
	 */
	public void setData(final PersonalMeals personalMeals, boolean pickMode, PersonalMealList.PickListener pickListener){
		this.personalMeals = personalMeals;
		this.pickMode = pickMode;
		
		this.mealGroupContentListAdapter = new PersonalMealsListAdapter(this.getContext(), this.personalMeals, pickMode, pickListener);
		this.mealGroupContentList.setActionModeCallback(new AbsListView.MultiChoiceModeListener() {
		    private ArrayList<Integer> selectedItems = new ArrayList<Integer>();
		   
		    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
		    	// Count before the change, compared below to see whether the rename item must be
		    	// shown or hidden.
		    	int itemNumBefore = selectedItems.size();
		    	
		        if(!checked && selectedItems.contains(position)){
		        	selectedItems.remove(selectedItems.indexOf(position));
		        }else if(checked && !selectedItems.contains(position)){
		        	selectedItems.add(position);
		        }
		        
		        // Descending order is what deletePersonalMeals needs to remove by index.
		        Collections.sort(selectedItems, Collections.reverseOrder());
		        
		        //invoke new actionmode settings if needed
		        if((itemNumBefore<=1 && selectedItems.size()>1) ||
		    		(itemNumBefore>1 && selectedItems.size()<=1)){
		    		mode.invalidate();
		        }
		    }

		    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		        MenuInflater inflater = mode.getMenuInflater();
		        inflater.inflate(R.menu.personal_meal_menu, menu);
		        
		        // Only blocks currently attached as children of the list are muted.
		        for(int i = 0; i<mealGroupContentList.getChildCount(); i++){
		        	if(PersonalMealList.class.isInstance(mealGroupContentList.getChildAt(i))){
		        		((PersonalMealList) (mealGroupContentList.getChildAt(i))).setMealListHeadMuteTouch(true);
		    		}
		        }
		        
		        return true;
		    }

		    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		        MenuItem item = menu.findItem(R.id.pmeal_menu_rename);
		       
		        if((selectedItems.size()) > 1) {
		            item.setVisible(false);
		        }else{
		            item.setVisible(true);
		        }
		        
		        return true;
		    }

		    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		        switch (item.getItemId()) {
		            case R.id.pmeal_menu_delete:
		            	// deletePersonalMeals finishes before mode.finish, so the selection is
		            	// still intact while it is read.
		            	deletePersonalMeals(selectedItems);
		            	mode.finish();
		                return true;
		            case R.id.pmeal_menu_rename:
		            	// With more than one meal chosen nothing happens and the mode stays open.
		            	if(selectedItems.size() == 1){
		            		ArrayList<Meal>itemList = mealGroupContentListAdapter.getItems();
				            tempRenameMeal = itemList.get(selectedItems.get(0));
				            ChangePersonalMealNameDialog newFragment = new ChangePersonalMealNameDialog();
				            newFragment.setData(PersonalMealsList.this, tempRenameMeal.name);
				            // The host context must be a FragmentActivity for the cast to work;
				            // this view is passed to the dialog as its ChangeNameFinishListener.
				            newFragment.show(((FragmentActivity)PersonalMealsList.this.getContext()).getSupportFragmentManager(), "missiles");
				            
				            mode.finish();
		            	}
		                return true;
		            default:
		                return false;
		        }
		    }

		    public void onDestroyActionMode(ActionMode mode) {
		    	// Lifts the mute on the attached blocks.
		    	for(int i = 0; i<mealGroupContentList.getChildCount(); i++){
		        	if(PersonalMealList.class.isInstance(mealGroupContentList.getChildAt(i))){
		        		((PersonalMealList) (mealGroupContentList.getChildAt(i))).setMealListHeadMuteTouch(false);
		    		}
		        }
		    	// A fresh list replaces the old one, so the next action mode starts with no
		    	// selection.
		    	selectedItems = new ArrayList<Integer>();
		    }
		});
		this.mealGroupContentList.setAdapter(this.mealGroupContentListAdapter);
		
		// The children that exist at this moment get the deletion listener; rows the adapter
		// creates later get it in its getView.
		for(int i = 0; i<mealGroupContentList.getChildCount(); i++){
    		if(PersonalMealList.class.isInstance(mealGroupContentList.getChildAt(i))){
    			((PersonalMealList)mealGroupContentList.getChildAt(i)).setRequestDeletionListener(this);
    		}
        }
	}

	/**
	 * items must be in descending order, as the selection mode keeps them, so each removal leaves
	 * the remaining indices valid: [4, 1] removes index 4, then index 1. The adapter's list
	 * shrinks at once, one delete request per meal follows, and a failure only shows a dialog
	 * without restoring the meal.
	 */
	public void deletePersonalMeals(ArrayList<Integer> items){
		ArrayList<String>removeMealIds = new ArrayList<String>();
		ArrayList<Meal>itemList = mealGroupContentListAdapter.getItems();
		for (Integer index : items) {
			Meal m = itemList.remove((int)index);
			removeMealIds.add(m.id);
	    }
		mealGroupContentListAdapter.setItems(itemList);
		mealGroupContentListAdapter.notifyDataSetChanged();
		
		for (String mealId : removeMealIds) {
	        ServiceManager.getInstance(this.getContext()).deleteUserMeal(this, mealId, (Activity)this.getContext());
	    }
	}

	/**
	 * This method converts dp unit to equivalent pixels, depending on device density. 
	 * 
	 * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
	 * @return An int value to represent px equivalent to dp depending on device density
	 */
	public int dpToPx(int dp){
	    Resources resources = this.getResources();
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
	}
	
	@Override
	public void onRequestDeletion(PersonalMealList meallist) {
		ArrayList<Meal>itemList = mealGroupContentListAdapter.getItems();
		itemList.remove(itemList.indexOf(meallist.meal));
		mealGroupContentListAdapter.setItems(itemList);
		mealGroupContentListAdapter.notifyDataSetChanged();
		
		ServiceManager.getInstance(this.getContext()).deleteUserMeal(this, meallist.meal.id, (Activity)this.getContext());
	}
	
	/**
	 * Fetch results and delete success are not used by this view.
	 */
	@Override
	public void callbackPersonalMealsGetSuccess(PersonalMeals result) {}

	@Override
	public void callbackPersonalMealsGetError(String message, boolean showToUser) {}
	
	@Override
	public void callbackPersonalMealsChangeSuccess() {}

	@Override
	public void callbackPersonalMealsChangeError(String message,
			boolean showToUser) {
		// The error is shown in a dialog regardless of showToUser.
		DialogHelper.showInfo(this.getContext(), DialogHelper.buildError(this.getContext(), message));
	}
	
	@Override
	public void callbackPersonalMealsDeleteSuccess() {}
	
	@Override
	public void callbackPersonalMealsDeleteError(String message,
			boolean showToUser) {
		DialogHelper.showInfo(this.getContext(), DialogHelper.buildError(this.getContext(), message));
	}
	
	@Override
	public void onChangeNameFinished(String name, boolean changed) {
		// When the dialog reports no change, the meal is left untouched.
		if(changed){
			// The name is changed on the meal object the adapter holds, so notifyDataSetChanged
			// shows it before the server answers.
			tempRenameMeal.name = name;
			
			mealGroupContentListAdapter.notifyDataSetChanged();
			
			ServiceManager.getInstance(this.getContext()).changeUserMeal(this, tempRenameMeal, tempRenameMeal.mealType, (Activity)this.getContext());
		}
	}
}
