/*
 * A collapsible diary table for one meal type on one date: tapping the head slides the content in
 * or out by animating its top margin, and onMeasure/onLayout size the view to match the open
 * state. setData must run first, because it binds a MealSection to a new list adapter and a
 * multi-choice action mode. The meal and food lists of that section are shared state: deleting
 * rows or adding a meal changes them locally and then calls ServiceManager. Meal creation mode
 * lets the user check rows and save them as a personal meal. The chain is saveMealCreation, then
 * callbackPersonalMealsSaveSuccess, then callbackSaveMealToDiarySuccess, which deletes the
 * original foods and rebinds via setData.
 */
package de.gardavia.android.app.view.common;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.gardavia.android.app.R;
import de.gardavia.android.app.model.BodymassModel;
import de.gardavia.android.app.model.DiaryEntry;
import de.gardavia.android.app.model.FoodReference;
import de.gardavia.android.app.model.Meal;
import de.gardavia.android.app.model.MealSection;
import de.gardavia.android.app.model.PersonalMealCreateResponse;
import de.gardavia.android.app.service.IFoodFromDiaryDeleteCallback;
import de.gardavia.android.app.service.IMealFromDiaryDeleteCallback;
import de.gardavia.android.app.service.IMealToDiarySaveCallback;
import de.gardavia.android.app.service.IPersonalMealsSaveCallback;
import de.gardavia.android.app.service.ServiceManager;
import de.gardavia.android.app.view.dialoglayer.DialogHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

import org.joda.time.LocalDate;

/**
 * Diary day section table for one meal
 *
 */
public class MealGroup extends RelativeLayout implements LinearTouchLayout.LinearClickHandler, MealList.RequestDeletionListener, IMealToDiarySaveCallback, IPersonalMealsSaveCallback
{
	/**
	 * While true, onMeasure and onLayout keep the superclass results, so the animator's margin
	 * changes alone position the content; open/close set it true and onAnimationEnd sets it false.
	 */
	private boolean muteLayout = false;
	// The running open or close animation; the next one cancels it, so only one sets the margin.
	private ValueAnimator openCloseAnimator;
	private LinearTouchLayout mealGroupHead;
	private LinearLayout mealGroupContent;
	private int lastMealListIndex = 1;
	/**
	 * True between startMealCreation and abortMealCreation; checkMealCreationView ignores clicks
	 * otherwise.
	 */
	private boolean mealCreationMode = false;
	/**
	 * Child indexes of checked rows, kept sorted in descending order; startMealCreation replaces
	 * it with an empty list.
	 */
	private ArrayList<Integer> selectedMealCreationItems = new ArrayList<Integer>();
	private Button mealCreateButton;
	private Button mealAddButton;
	private Button mealCreateAbortButton;
	private Button mealCreateSaveButton;
	private LinearLayout mealCreatorMenu;
	/**
	 * Meal being created: saveMealCreation fills name and foods, the personal-meal success
	 * callback sets its id, and the diary success callback reads its foods and then clears it.
	 */
	private Meal tempNewMeal;

	/**
	 * Source of the rows; the adapter, the action-mode delete and addMeal all change its meals and
	 * foods lists in place.
	 */
	private MealSection mealSection;
	private LocalDate date;
	private DiaryEntryChangeHandler diaryEntryChangeHandler;
	private String mealType;
	private String mealGroupName;
	private int iconResource;
	private int bgColor;
	private int bgVariantColor;

	private MealGroupListAdapter mealGroupContentListAdapter;
	
	/**
	 * Callback caller for mealGroup to add new meal
	 *
	 */
	public interface RequestPickMealListener
	{
		/**
		 * General method for request to pick a meal for adding to meal group
		 * @param mealGroup
		 */
		public void requestPickMeal(MealGroup mealGroup);
	}
	
	/**
	 * Called by the add button; it must be set by setData before that button is clicked.
	 */
	private RequestPickMealListener requestPickMealListener;
	
	/**
	 * Shows the general network error; the cast requires the view's context to be an Activity.
	 */
	public void callbackNoNetwork()
	{
		DialogHelper.showInfo( (Activity) this.getContext(), this.getContext().getResources().getString(R.string.error_general_network) );
	}
	
	public MealGroup( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		// Inflates meal_group into this view itself, so the findViewById calls below resolve to
		// its children.
		inflate(context,R.layout.meal_group,this);
		
		// initialise data structures and data views
		this.mealGroupHead = (LinearTouchLayout)this.findViewById(R.id.mealgrouphead);
		this.mealGroupHead.setClickListener(this);
		this.mealGroupContent = (LinearLayout)this.findViewById(R.id.mealgroupcontent);
		this.mealCreateButton = (Button)this.findViewById(R.id.create_meal);
		MealCreationButtonListener createButtonListener = new MealCreationButtonListener();
		this.mealCreateButton.setOnClickListener(createButtonListener);
		this.mealAddButton = (Button)this.findViewById(R.id.add_meal);
		MealAddButtonListener addButtonListener = new MealAddButtonListener();
		this.mealAddButton.setOnClickListener(addButtonListener);
		this.mealCreateAbortButton = (Button)this.findViewById(R.id.abort_meal);
		MealCreationAbortButtonListener mealCreationAbortButtonListener = new MealCreationAbortButtonListener();
		this.mealCreateAbortButton.setOnClickListener(mealCreationAbortButtonListener);
		this.mealCreateSaveButton = (Button)this.findViewById(R.id.save_new_meal);
		MealCreationSaveButtonListener mealCreationSaveButtonListener = new MealCreationSaveButtonListener();
		this.mealCreateSaveButton.setOnClickListener(mealCreationSaveButtonListener);
		this.mealCreatorMenu = (LinearLayout)this.findViewById(R.id.meal_group_creator);
		this.mealGroupSum = (TextView) findViewById(R.id.mealGroupSum_points);
		this.mealGroupContentList = (SimpleListView)this.findViewById(R.id.mealgroupcontentlist);
		this.mealGroupContentList.setScrollContainer(false);
		empty = this.findViewById(R.id.meal_group_empty);
		//remove from view, the list shows it as its empty view
		this.mealGroupContent.removeView(this.empty);
		// The list switches the empty view's visibility itself, based on whether the adapter has
		// items.
		this.mealGroupContentList.setEmptyView(this.empty);
	}
	
	/**
	 * With head 48px, content 200px and 2dp = 4px, open gives 48 + 4 + 200 = 252px and closed
	 * gives 48px, so the content is cut off when closed.
	 */
	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		super.onMeasure( widthMeasureSpec, heightMeasureSpec );
		
		if ( ! this.muteLayout )
		{
			int width = this.getMeasuredWidth();
			int height;
			
			if ( this.open )
				height = this.mealGroupHead.getMeasuredHeightAndState() + this.dpToPx( 2 ) + this.mealGroupContent.getMeasuredHeightAndState();
			else
				height = this.mealGroupHead.getMeasuredHeightAndState();
			
			this.setMeasuredDimension( width, height );
		}
	}
	
	/**
	 * The closed placement ends the content at the head's bottom edge; with head 48 and content
	 * 200 it spans -152 to 48, matching the start value of openList's animation.
	 */
	@Override
	protected void onLayout( boolean changed, int l, int t, int r, int b )
	{
		super.onLayout( changed, l, t, r, b );
		
		if ( ! this.muteLayout )
		{		
			if ( this.open )
				this.mealGroupContent.layout( 0, this.mealGroupHead.getMeasuredHeightAndState() + this.dpToPx( 2 ), this.getMeasuredWidthAndState(), this.mealGroupHead.getMeasuredHeightAndState() + this.dpToPx( 2 ) + this.mealGroupContent.getMeasuredHeightAndState() );
			else
				this.mealGroupContent.layout( 0, this.mealGroupHead.getMeasuredHeightAndState() - this.mealGroupContent.getMeasuredHeightAndState(), this.getMeasuredWidthAndState(), this.mealGroupHead.getMeasuredHeightAndState() );
		}
	}

	
	/**
	 * method for data setting
	 */
	public void setData(MealSection mealSection, LocalDate date, DiaryEntryChangeHandler diaryEntryChangeHandler, String mealType, String mealGroupName, int iconResource, int bgColor, int bgVariantColor, RequestPickMealListener requestPickMealListener)
	{
		// Each call replaces the adapter and the action-mode callback, so calling it again, as
		// callbackSaveMealToDiarySuccess does, fully rebinds the table.
		this.mealSection = mealSection;
		this.date = date;
		this.diaryEntryChangeHandler = diaryEntryChangeHandler;
		this.mealType = mealType;
		this.mealGroupName = mealGroupName;
		this.iconResource = iconResource;
		this.bgColor = bgColor;
		this.bgVariantColor = bgVariantColor;
		this.requestPickMealListener = requestPickMealListener;
		// Pattern "#" prints an integer using DecimalFormat's default half-even rounding: 12.5
		// gives "12 P" and 13.5 gives "14 P".
		DecimalFormat myformat = new DecimalFormat("#");
		this.mealGroupSum.setText( myformat.format( mealSection.getPointsSum() ) + " P" );
		((ImageView)findViewById(R.id.meal_group_icon)).setImageResource(iconResource);
		this.empty.setBackgroundColor(bgColor);
		// The create button shows only while the section has at least one food entry.
		if ( mealSection.foods.size()<=0 )
		{
			//if no entry in meal group -> hide create button
			this.mealCreateButton.setVisibility(View.GONE);
		}
		else
		{
			this.mealCreateButton.setVisibility(View.VISIBLE);
		}
		
		this.mealGroupContentListAdapter = new MealGroupListAdapter(this.getContext(), date, diaryEntryChangeHandler, mealSection, mealType, bgColor, bgVariantColor);
		
		this.mealGroupContentList.setActionModeCallback(new AbsListView.MultiChoiceModeListener() {
		    // Checked list positions of the current action mode, kept in descending order;
		    // onDestroyActionMode replaces the list so the next mode starts empty.
		    private ArrayList<Integer> selectedItems = new ArrayList<Integer>();
		    
			// The contains checks keep each position at most once. Sorting in descending order
			// lets onActionItemClicked remove by index without shifting the indexes still to be
			// removed.
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
		    	if(!checked && selectedItems.contains(position))
		    	{
		    		selectedItems.remove(selectedItems.indexOf(position));
		    	}
		    	else if(checked && !selectedItems.contains(position))
		    	{
		    		selectedItems.add(position);
		    	}
		    	
		    	Collections.sort(selectedItems, Collections.reverseOrder());
			}

		    // While the contextual bar is open, the heads of MealList rows are muted from touch;
		    // onDestroyActionMode unmutes them.
		    @Override
		    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		        // Inflate the menu for the CAB
		        MenuInflater inflater = mode.getMenuInflater();
		        inflater.inflate(R.menu.meallist_menu, menu);
		        
		        // foodlists / non-toogleable -> grey
		    	for (int i=0; i<mealGroupContentList.getChildCount(); i++)
		    	{
		    		if(MealList.class.isInstance(mealGroupContentList.getChildAt(i)))
		    		{
		    			((MealList)mealGroupContentList.getChildAt(i)).setMealListHeadMuteTouch(true);
		    		}
		    	}
		        
		        return true;
		    }

		    @Override
		    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		        // The menu is never changed after creation.
		        return false; // Return false if nothing is done
		    }

		    @Override
		    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		        // Only the delete item is handled; any other item returns false.
		        switch (item.getItemId()) {
		        case R.id.meal_menu_delete:
		        	ArrayList<String> removeMealIds = new ArrayList<String>();
		        	ArrayList<String> removeFoodIds = new ArrayList<String>();
		        	// get correct callback 
		    		IFoodFromDiaryDeleteCallback foodDeleteCallback = new IFoodFromDiaryDeleteCallback()
		    		{
						
						@Override
						public void callbackNoNetwork() {
							
						}
						
						@Override
						public void callbackDeleteFoodFromDiaryError(String errorMessage,boolean exception) {
							DialogHelper.showInfo( getContext(), DialogHelper.buildError( getContext(), errorMessage ) );
						}
						
						@Override
						public void callbackDeleteFoodFromDiarySuccess( DiaryEntry diaryEntry) {
							diaryEntryChangeHandler.onDiaryEntryChanged( date );
						}
					};
					
					IMealFromDiaryDeleteCallback mealDeleteCallback = new IMealFromDiaryDeleteCallback()
					{

						@Override
						public void callbackNoNetwork() {
							
						}
						
						@Override
						public void callbackDeleteMealFromDiaryError(String errorMessage, boolean exception) {
							DialogHelper.showInfo( getContext(), DialogHelper.buildError( getContext(), errorMessage ) );
						}
						
						@Override
						public void callbackDeleteMealFromDiarySuccess( DiaryEntry diaryEntry) {
							diaryEntryChangeHandler.onDiaryEntryChanged( date );
						}
					};

		             // The list shows meals first, then foods. With 2 meals and 3 foods, selection
		             // [4, 1] first removes food 4 - 2 = 2, then meal 1. Because of the descending
		             // order, foods go before meals, so meals.size() stays correct for the food
		             // offset.
		             for(Integer index:selectedItems)
		             {
		            	 if(index>=0 && index<mealSection.meals.size())
		            	 {
		            		 removeMealIds.add( mealSection.meals.remove(index.intValue()).id);
		            	 }
		            	 else if(index>=mealSection.meals.size() && index < (mealSection.meals.size()+mealSection.foods.size()))
		            	 {
		            		 removeFoodIds.add(mealSection.foods.remove(index-mealSection.meals.size()).id);
		            	 }
		             }

		             // The local lists and the sum are updated before any server call; the
		             // callbacks only report errors or ask the handler to reload the date.
		             mealGroupContentListAdapter.notifyDataSetChanged();
		             DecimalFormat myformat = new DecimalFormat("#");
		             mealGroupSum.setText( myformat.format( mealSection.getPointsSum() ) + " P" );
		             
		             // One request per id, so every successful delete fires onDiaryEntryChanged on
		             // its own.
		             for(String mealID:removeMealIds)
		             {
		            	 ServiceManager.getInstance( getContext() ).deleteMealFromDiary( mealDeleteCallback, ((Activity)getContext()), mealID , date, mealType );
		             }
		             for(String foodID:removeFoodIds)
		             {
		            	 ServiceManager.getInstance( getContext() ).deleteFoodFromDiary( foodDeleteCallback, ((Activity)getContext()), foodID , date, mealType );
		             }
		            		            	      
		             // finish() triggers onDestroyActionMode, which unmutes the rows and resets
		             // the selection.
		             mode.finish(); // Action picked, so close the CAB
		             return true;
		        default:
		            return false;
		        }
		    }

		    @Override
		    public void onDestroyActionMode(ActionMode mode) {
		    	// foodlists / non-toogleable -> not-grey
		    	for (int i=0; i<mealGroupContentList.getChildCount(); i++)
		    	{
		    		if(MealList.class.isInstance(mealGroupContentList.getChildAt(i)))
		    		{
		    			((MealList)mealGroupContentList.getChildAt(i)).setMealListHeadMuteTouch(false);
		    		}
		    	}
		    	
		    	// ensures selecting a fixed new sequence
		    	selectedItems = new ArrayList<Integer>();
		    }
		});

		this.mealGroupContentList.setAdapter(this.mealGroupContentListAdapter);
		
		this.mealGroupHead.setBackgroundColor(bgColor);
		// The child views that already exist receive the deletion listener here; rows the adapter
		// creates later get it in its getView.
		for (int i=0; i<this.mealGroupContentList.getChildCount(); i++)
		{
			if(MealList.class.isInstance(this.mealGroupContentList.getChildAt(i)))
			{
				( (MealList)this.mealGroupContentList.getChildAt(i) ).setRequestDeletionListener(this);
			}
		}
		(( TextView ) findViewById( R.id.groupHeadline )).setText( mealGroupName );
		( ( RelativeLayout ) this.findViewById( R.id.mealGroupSum ) ).setBackgroundColor( bgVariantColor );
		( ( LinearLayout ) this.findViewById( R.id.meal_group_actionbg ) ).setBackgroundColor(bgColor);
		// Forces a new layout pass so the content is measured with its new rows.
		this.mealGroupContent.requestLayout();
	}
	
	/**
	 * Toggled as soon as an animation starts, not when it ends; onMeasure, onLayout and the head
	 * click read it.
	 */
	private boolean open = false;
	
	@Override
	public void onLinearLayoutClickCallback( View view )
	{
		// A tap on the head toggles between closeList and openList.
		if ( this.open )
			this.closeList();
		else
			this.openList();
	}
	
	public void closeList()
	{
		// Cancelling a running animator also fires its onAnimationEnd, which sets muteLayout
		// false, so the cancel must come before muteLayout is set true.
		if ( this.openCloseAnimator != null ) this.openCloseAnimator.cancel();
		this.muteLayout = true;
		
		// Moves the content's top margin from head + 2dp down to head - content over 500ms; with
		// 48/200/4px that is 52 to -152.
		final ValueAnimator valueAnimator = ValueAnimator.ofInt( this.mealGroupHead.getMeasuredHeightAndState() + this.dpToPx( 2 ), this.mealGroupHead.getMeasuredHeightAndState() - this.mealGroupContent.getMeasuredHeightAndState() );
		
		valueAnimator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener(){

			@Override
			public void onAnimationUpdate( ValueAnimator animation )
			{
				// Each frame copies the current layout params and changes only the top margin;
				// setLayoutParams then requests a new layout.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( mealGroupContent.getLayoutParams() );
				params.setMargins( 0, (Integer) animation.getAnimatedValue(), 0, 0 );
				mealGroupContent.setLayoutParams( params );
			}} );

		valueAnimator.addListener( new Animator.AnimatorListener(){

			@Override
			public void onAnimationStart(Animator animation) {}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				// Hands positioning back to onMeasure/onLayout, which now read the new open flag,
				// and detaches the listeners so this animator sends no further callbacks.
				muteLayout = false;
				valueAnimator.removeAllUpdateListeners();
				valueAnimator.removeAllListeners();
			}

			@Override
			public void onAnimationCancel(Animator animation) {}

			@Override
			public void onAnimationRepeat(Animator animation) {}} );
		
		valueAnimator.setDuration( 500 );
		valueAnimator.start();	
		this.openCloseAnimator = valueAnimator;
		
		( (ImageView) findViewById( R.id.meal_group_arrow ) ).setImageResource( R.drawable.icon_full_arrow_white_right );
		this.open = false;
	}
	
	public void openList()
	{
		if ( this.openCloseAnimator != null ) this.openCloseAnimator.cancel();
		this.muteLayout = true;
		
		// Mirror of closeList: with 48/200/4px the top margin runs from -152 up to 52.
		final ValueAnimator valueAnimator = ValueAnimator.ofInt( this.mealGroupHead.getMeasuredHeightAndState() - this.mealGroupContent.getMeasuredHeightAndState(), this.mealGroupHead.getMeasuredHeightAndState() + this.dpToPx( 2 ) );
		
		valueAnimator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener(){

			@Override
			public void onAnimationUpdate( ValueAnimator animation )
			{
				LayoutParams params = new LayoutParams( mealGroupContent.getLayoutParams() );
				params.setMargins( 0, (Integer) animation.getAnimatedValue(), 0, 0 );
				mealGroupContent.setLayoutParams( params );
			}} );

		valueAnimator.addListener( new Animator.AnimatorListener(){

			@Override
			public void onAnimationStart(Animator animation) {}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				muteLayout = false;
				valueAnimator.removeAllUpdateListeners();
				valueAnimator.removeAllListeners();
			}

			@Override
			public void onAnimationCancel(Animator animation) {}

			@Override
			public void onAnimationRepeat(Animator animation) {}} );
		
		valueAnimator.setDuration( 500 );
		valueAnimator.start();
		this.openCloseAnimator = valueAnimator;
		
		( (ImageView) findViewById( R.id.meal_group_arrow ) ).setImageResource( R.drawable.icon_full_arrow_white_down );
		this.open = true;
	}
    
	/**
	 * applyDimension multiplies by display density and the cast truncates: at density 2.625, 2dp
	 * gives 5.25, which becomes 5px.
	 */
	public int dpToPx( int dp )
    {
        Resources r = this.getResources();
        return (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics() );
    }
	
	/**
	 * Requires setData first. The meal is added locally and the sum refreshed before the server
	 * save; a successful save asks the handler to reload the date.
	 */
	public void addMeal(final Meal meal)
	{			
		mealSection.meals.add( meal );
		// The day's food index lacks the picked meal's foods; they come from the personal meals.
		for (FoodReference ref : meal.foods)
		{
			// Entries are keyed by each reference's id, so a food already in the index is
			// replaced.
			BodymassModel.getInstance(getContext()).getDiaryEntry(date).foodIndex.put(ref.id, BodymassModel.getInstance(getContext()).getPersonalMeals().getFoodByReference(ref));
		}
    	
    	this.mealGroupContentListAdapter.notifyDataSetChanged();
    	DecimalFormat myformat = new DecimalFormat("#");
        mealGroupSum.setText( myformat.format( mealSection.getPointsSum() ) + " P" );
	    
		IMealToDiarySaveCallback saveCallback = new IMealToDiarySaveCallback()
		{

			@Override
			public void callbackNoNetwork() {
				
			}
			
			@Override
			public void callbackSaveMealToDiaryError(String errorMessage, boolean exception) {
				DialogHelper.showInfo( getContext(), DialogHelper.buildError( getContext(), errorMessage ) );
			}

			@Override
			public void callbackSaveMealToDiarySuccess( DiaryEntry diaryEntry ) {
				diaryEntryChangeHandler.onDiaryEntryChanged( date );
			}
		};

		ServiceManager.getInstance( getContext() ).saveMealToDiary( saveCallback, ((Activity)getContext()), meal, date, this.mealType );
	}

	@Override
	public void onRequestDeletion( final MealList mealList ) 
	{
    	// The meal must be in the section: indexOf returns -1 otherwise, and remove(-1) throws.
    	mealSection.meals.remove( mealSection.meals.indexOf( mealList.meal ) );
    	this.mealGroupContentListAdapter.notifyDataSetChanged();
    	DecimalFormat myformat = new DecimalFormat("#");
        this.mealGroupSum.setText( myformat.format( mealSection.getPointsSum() ) + " P" );
	        
		IMealFromDiaryDeleteCallback mealDeleteCallback = new IMealFromDiaryDeleteCallback()
		{
			
			@Override
			public void callbackNoNetwork() {
				
			}
			
			@Override
			public void callbackDeleteMealFromDiaryError(String errorMessage, boolean exception) {
				DialogHelper.showInfo( getContext(), DialogHelper.buildError( getContext(), errorMessage ) );
			}
			
			@Override
			public void callbackDeleteMealFromDiarySuccess( DiaryEntry diaryEntry) {
				diaryEntryChangeHandler.onDiaryEntryChanged( date );
			}
		};
		
		ServiceManager.getInstance( getContext() ).deleteMealFromDiary( mealDeleteCallback, ((Activity)getContext()), mealList.meal.id, date, mealType );
	}

	private View empty;
	private TextView mealGroupSum;
	private SimpleListView mealGroupContentList;

	/**
	 * method to check or uncheck in Meal-/FoodList
	 * @param v
	 */
	public void checkMealCreationView(View v)
	{
    	// Only acts in creation mode on checkable rows. The position is the view's index among the
    	// list's children. Unchecking the last row ends creation mode.
    	if(mealCreationMode)
    	{
    		if(CheckableRelativeLayout.class.isInstance(v))
    		{
    			CheckableRelativeLayout checkableView = ((CheckableRelativeLayout)v); 
    			checkableView.toggle();
    			
	    		int position = mealGroupContentList.indexOfChild(v);
	    		
	    		if(!checkableView.isChecked() && selectedMealCreationItems.contains(position))
	    		{
	    			selectedMealCreationItems.remove(selectedMealCreationItems.indexOf(position));
	    		}
	    		else if(checkableView.isChecked() && !selectedMealCreationItems.contains(position))
	    		{
	    			selectedMealCreationItems.add(position);
	    		}
	    		Collections.sort(selectedMealCreationItems, Collections.reverseOrder());
	    		
	    		// if no selection, revoke MealCreationMode
	    		if(selectedMealCreationItems.size()<=0)
	    		{
	    			abortMealCreation();
	    		}
    		}
    	}
	}
	
	/*
     * Button click listeners
     */
    private class MealCreationButtonListener implements View.OnClickListener
	{
		public void onClick( View v )
		{
			startMealCreation();
		}
	}
	/**
	 * Only the list's current children get the click listener and checkbox; each child gets the
	 * same ItemClickListener.
	 */
	public void startMealCreation()
	{
    	this.mealCreationMode = true;
    	this.selectedMealCreationItems = new ArrayList<Integer>();
    	this.mealCreatorMenu.setVisibility(View.VISIBLE);
    	
    	ItemClickListener clickListener = new ItemClickListener();

    	// add listener to all Foodlist-Entries
    	for (int i=0; i<this.mealGroupContentList.getChildCount(); i++)
    	{
    		View currentView = this.mealGroupContentList.getChildAt(i);
    		currentView.setOnClickListener(clickListener);
    		if(CheckableRelativeLayout.class.isInstance(currentView))
    		{
    			((CheckableRelativeLayout)currentView).setEnableCheckBox(true);
    		}
		}
	}
	
    private class ItemClickListener implements View.OnClickListener
	{
		public void onClick( View v )
		{
			
			checkMealCreationView(v);

		}
	}
    
    /*
     * Button click listeners
     */
    private class MealAddButtonListener implements View.OnClickListener
	{
		public void onClick( View v )
		{
			requestPickMealListener.requestPickMeal(MealGroup.this);
		}
	}
    
    /*
     * Button click listeners
     */
    private class MealCreationSaveButtonListener implements View.OnClickListener
	{
		public void onClick( View v )
		{
			saveMealCreation();
		}
	}
    /**
     * Step one of three: saves the selected rows as a named user meal with this view as the
     * callback. Foods are collected in descending position order, so they are the reverse of the
     * display order.
     */
    public void saveMealCreation()
	{    	
    	final ArrayList<FoodReference> selectedFoods = new ArrayList<FoodReference>();
    	
    	tempNewMeal = new Meal();
    	tempNewMeal.name = ((EditText)findViewById(R.id.new_meal_name)).getText().toString();
    	
    	for (int position : selectedMealCreationItems)
        {
            // The cast requires each selected position to hold a FoodReference in the adapter.
            selectedFoods.add((FoodReference) this.mealGroupContentListAdapter.getItem(position));
        }
    	tempNewMeal.foods = selectedFoods;

    	ServiceManager.getInstance( this.getContext() ).saveUserMeal( this, tempNewMeal, mealType, (Activity)this.getContext() );
	}

	/**
	 * Step two: gives the meal its server id, then saves it into the diary with this view as the
	 * callback.
	 */
	@Override
	public void callbackPersonalMealsSaveSuccess(PersonalMealCreateResponse response) {

		tempNewMeal.id = response.id;
		//next save step
		ServiceManager.getInstance( this.getContext() ).saveMealToDiary( this, ((Activity)this.getContext()), tempNewMeal, date, mealType );
	}

	@Override
	public void callbackPersonalMealsSaveError(String errorMessage, boolean error) {
		DialogHelper.showInfo( this.getContext(), DialogHelper.buildError( this.getContext(), errorMessage ) );
	}

	/**
	 * Step three: leaves creation mode, removes each of the new meal's foods from the returned
	 * entry's section and deletes it on the server with a silent callback, then rebinds to the
	 * returned section and date.
	 */
	@Override
	public void callbackSaveMealToDiarySuccess(DiaryEntry diaryEntry) {
		// if success: revoke Creation
		abortMealCreation();
		
		// remove food objects
		// get correct callback 
		IFoodFromDiaryDeleteCallback foodDeleteCallback = new IFoodFromDiaryDeleteCallback()
		{
			
			@Override
			public void callbackNoNetwork() {
				
			}
			
			@Override
			public void callbackDeleteFoodFromDiaryError(String errorMessage,boolean exception) {
				
			}
			
			@Override
			public void callbackDeleteFoodFromDiarySuccess( DiaryEntry diaryEntry) {
			}
		};
    	
		for(FoodReference foodRef:tempNewMeal.foods)
		{
			diaryEntry.entry_data.getByMealType(mealType).foods.remove(foodRef);
			ServiceManager.getInstance( getContext() ).deleteFoodFromDiary( foodDeleteCallback, ((Activity)getContext()), foodRef.id , date, mealType );
		}
		// Cleared only after the loop, because the loop reads tempNewMeal.foods.
		tempNewMeal = null;
		// update so that the newly created meal is directly visible
		this.setData(diaryEntry.entry_data.getByMealType(mealType), diaryEntry.date.toLocalDate(), this.diaryEntryChangeHandler, mealType, this.mealGroupName, this.iconResource, this.bgColor, this.bgVariantColor, this.requestPickMealListener);
	}

	@Override
	public void callbackSaveMealToDiaryError(String errorMessage, boolean exception) {
		DialogHelper.showInfo( this.getContext(), DialogHelper.buildError( this.getContext(), errorMessage ) );
	}
    
    /*
     * Button click listeners
     */
    private class MealCreationAbortButtonListener implements View.OnClickListener
	{
		public void onClick( View v )
		{
	    	abortMealCreation();
		}
	}
	/**
	 * Clears click listeners on all current children. It unchecks and disables checkboxes only
	 * while the mode is on, so a second call just clears listeners. The selection list is left to
	 * startMealCreation to reset.
	 */
	public void abortMealCreation()
	{
		for (int i=0; i<this.mealGroupContentList.getChildCount(); i++)
    	{
    		View currentView = this.mealGroupContentList.getChildAt(i);
    		currentView.setOnClickListener(null);
    		if(this.mealCreationMode && CheckableRelativeLayout.class.isInstance(currentView))
    		{
    			((CheckableRelativeLayout)currentView).setEnableCheckBox(false);
    			((CheckableRelativeLayout)currentView).setChecked(false);
    		}
		}
		
    	this.mealCreatorMenu.setVisibility(View.GONE);
    	this.mealCreationMode = false;
	}

}
