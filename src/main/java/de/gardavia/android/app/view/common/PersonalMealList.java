/*
 * Shows one saved meal as a collapsible block: a coloured head with the meal name and, below it,
 * the list of its foods. Tapping the head calls openList or closeList, which animate the food
 * list's top margin while muteLayout makes onMeasure and onLayout stand aside; when the animation
 * ends, those two methods place the list below the head when open or tuck it behind the head when
 * closed. setData must run before the block is used, since it fills the food list and wires its
 * multi-choice mode. In that mode the chosen foods are removed and the meal is saved through
 * ServiceManager, or, if every food is chosen, removal of the whole meal is handed to the
 * RequestDeletionListener. The Checkable state only swaps the head colour.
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
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.gardavia.android.app.R;
import de.gardavia.android.app.model.Meal;
import de.gardavia.android.app.service.IPersonalMealsChangeCallback;
import de.gardavia.android.app.service.ServiceManager;
import de.gardavia.android.app.view.dialoglayer.DialogHelper;

import java.util.ArrayList;
import java.util.Collections;

public class PersonalMealList extends RelativeLayout implements LinearTouchLayout.LinearClickHandler, LinearTouchLayout.LinearLongClickHandler, Checkable, IPersonalMealsChangeCallback{

	/**
	 * Public so the owning list can find this meal in its adapter when a deletion is requested.
	 */
	public Meal meal;
	private LinearLayout mealListContent;
	private LinearTouchLayout mealListHead;
	private ImageButton pickMealButton;
	
	/**
	 * Head colour picked from the meal type in setData, which updateCheckedViewState restores on
	 * uncheck; it stays 0 for an unknown meal type.
	 */
	private int oriColor;
	
	private SimpleListView mealListContentList;
	private PersonalMealListAdapter mealListContentListAdapter;
	private RequestDeletionListener requestDeletionListener;
	
	/**
	 * While true, onMeasure keeps the size from RelativeLayout's own measuring and onLayout leaves
	 * the food list to RelativeLayout, so the top margin set by the running animation decides
	 * where the list is drawn.
	 */
	private boolean muteLayout = false;
	// The running open or close animation; the next one cancels it, so only one sets the margin.
	private ValueAnimator openCloseAnimator;
	/**
	 * Set by the parent list's selection mode so head taps neither open nor close the block;
	 * clicks are still forwarded either way.
	 */
	private boolean muteOpenClose = false;
	
	private PickListener pickListener;
	private boolean pickMode = false;
	
	private boolean checked = false;
	
	/**
	 * Target state rather than the drawn one: openList and closeList flip it as soon as their
	 * animation starts.
	 */
	private boolean open = false;
	
	/**
	 * The inflated head reports taps and long presses back to this view through the
	 * LinearTouchLayout handlers below.
	 */
	public PersonalMealList(Context context){
		super(context);
		inflate(context, R.layout.personal_meal_list, this);
		
		this.mealListHead = (LinearTouchLayout) findViewById(R.id.meallisthead);
		this.mealListHead.setClickListener(this);
		this.mealListHead.setLongClickListener(this);
		this.mealListContent = (LinearLayout) findViewById(R.id.meallistcontent);
	}
	/**
	 * Same setup as the single-argument constructor, used when the view is inflated from XML.
	 */
	public PersonalMealList(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.personal_meal_list, this);
		
		this.mealListHead = (LinearTouchLayout) findViewById(R.id.meallisthead);
		this.mealListHead.setClickListener(this);
		this.mealListHead.setLongClickListener(this);
		this.mealListContent = (LinearLayout) findViewById(R.id.meallistcontent);
	}
	
	public void setRequestDeletionListener(RequestDeletionListener listener){
		this.requestDeletionListener = listener;
	}
	
	public void setPickListener(PickListener pickListener){
		this.pickListener = pickListener;
	}
	
	public void setOriBackGroundColor(int color){
		this.oriColor = color;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
	    // RelativeLayout measures first; while not animating, the code below then replaces the
	    // height.
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec); 
	    
	    if(!this.muteLayout){
		    int w = this.getMeasuredWidth();
		    // Height is the head alone when closed, and head plus a 2 dp gap plus the food list
		    // when open. Example at density 2 with a 48 px head and a 200 px list: closed gives
		    // 48, open gives 48 + 4 + 200 = 252.
		    int h = 0;
		    int childState = 0;
		    
		    measureChildWithMargins(mealListHead, widthMeasureSpec, 0, heightMeasureSpec, 0);
		    childState = View.combineMeasuredStates(childState, mealListHead.getMeasuredState());
		    h += mealListHead.getMeasuredHeightAndState();
		    
		    // The food list is measured even when closed, because onLayout and the animations read
		    // its measured height to work out where it hides.
		    measureChildWithMargins(mealListContent, widthMeasureSpec, 0, heightMeasureSpec, 0);
		    childState = View.combineMeasuredStates(childState, mealListContent.getMeasuredState());
		    if(open){
		    	h += dpToPx(2);
		    	h += mealListContent.getMeasuredHeightAndState();
		    }
		    
		    // The combined child state is shifted into the height bits so a too-small flag from a
		    // child carries over to this view's height.
		    setMeasuredDimension(View.resolveSizeAndState(w, widthMeasureSpec, childState),
		    		View.resolveSizeAndState(h, heightMeasureSpec, childState << View.MEASURED_HEIGHT_STATE_SHIFT));
	    }
	}

	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if(!muteLayout){
			// Open puts the list 2 dp below the head; closed puts its bottom on the head's bottom
			// so it sits behind the head. With a 48 px head and a 200 px list at density 2, open
			// spans 52 to 252 and closed spans -152 to 48.
			if(open){
				mealListContent.layout(0, mealListHead.getMeasuredHeightAndState()+dpToPx(2), getMeasuredWidthAndState(), mealListHead.getMeasuredHeightAndState()+dpToPx(2)+mealListContent.getMeasuredHeightAndState());
			}else{
				mealListContent.layout(0, mealListHead.getMeasuredHeightAndState()-mealListContent.getMeasuredHeightAndState(), getMeasuredWidthAndState(), mealListHead.getMeasuredHeightAndState());
			}
		}
		
		// Runs whether muted or not, so during an animation it is RelativeLayout that positions
		// the list by its top margin.
		super.onLayout(changed, l, t, r, b);
     }
	
	public void setData(final Meal meal, boolean pickMode){
		this.meal = meal;
		
		this.pickMode = pickMode;
		
		// Both colours stay 0 when the meal type matches none of the cases.
		int bgColor = 0;
		int bgVariantColor = 0;
		switch (meal.mealType) {
			case "breakfast":
				bgColor = this.getResources().getColor(R.color.accord_orange_1);
				bgVariantColor = this.getResources().getColor(R.color.accord_orange_1_h);
				break;
			case "lunch":
				bgColor = this.getResources().getColor(R.color.accord_orange_2);
				bgVariantColor = this.getResources().getColor(R.color.accord_orange_2_h);
				break;
			case "dinner":
				bgColor = this.getResources().getColor(R.color.accord_orange_3);
				bgVariantColor = this.getResources().getColor(R.color.accord_orange_3_h);
				break;
			case "snack":
				bgColor = this.getResources().getColor(R.color.accord_orange_4);
				bgVariantColor = this.getResources().getColor(R.color.accord_orange_4_h);
				break;
			case "sin":
				bgColor = this.getResources().getColor(R.color.accord_orange_5);
				bgVariantColor = this.getResources().getColor(R.color.accord_orange_5_h);
				break;
			default:
				break;
		}
		this.setOriBackGroundColor(bgColor);
		
		// The pick button only appears in pick mode, and setPickListener must have been called
		// before it is tapped.
		if(pickMode){
			this.pickMealButton = (ImageButton) findViewById(R.id.pick_meal_button);
			this.pickMealButton.setVisibility(View.VISIBLE);
			this.pickMealButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PersonalMealList.this.pickListener.onPersonalMealPicked(meal);
				}
			});
		}
		
		// bgColor is passed as the adapter's odd colour and bgVariantColor as its even one, so the
		// adapter paints rows 0, 2, ... with bgColor and rows 1, 3, ... with bgVariantColor.
		this.mealListContentListAdapter = new PersonalMealListAdapter(getContext(), meal.foods, bgColor, bgVariantColor);
		
		this.mealListContentList = (SimpleListView) findViewById(R.id.meallistcontentlist);
		this.mealListContentList.setActionModeCallback(new AbsListView.MultiChoiceModeListener() {
		    // Positions of the checked food rows, kept in descending order.
		    private ArrayList<Integer> selectedItems = new ArrayList<Integer>();
		   
		    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
		        if(!checked && selectedItems.contains(position)){
		        	selectedItems.remove(selectedItems.indexOf(position));
		        }else if(checked && !selectedItems.contains(position)){
		        	selectedItems.add(position);
		        }
		        
		        // Descending order lets the deletion below remove by index without shifting the
		        // positions still to come: with 1 and 3 checked, removing 3 first leaves index 1
		        // pointing at the same food.
		        Collections.sort(selectedItems, Collections.reverseOrder());
		    }

		    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		        MenuInflater inflater = mode.getMenuInflater();
		        inflater.inflate(R.menu.meallist_menu, menu);
		        return true;
		    }

		    // Returning false tells the framework the menu was not changed.
		    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		        return false;
		    }

		    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		        switch (item.getItemId()) {
		            case R.id.meal_menu_delete:
		                boolean allSelected = false;
		                // Choosing every food would leave an empty meal, so instead of saving it
		                // the whole meal is handed to the RequestDeletionListener.
		                if (selectedItems.size() == PersonalMealList.this.mealListContentListAdapter.getCount()){
		                    allSelected = true;
		                }
		                if(!allSelected){
		                	for (Integer index : selectedItems) {
		                        // Removes from the meal's own reference list, which the adapter
		                        // shares; notifyDataSetChanged then rebuilds the adapter's foods
		                        // from that list.
		                        meal.foods.remove(index.intValue());
		                    }
		                	PersonalMealList.this.mealListContentListAdapter.notifyDataSetChanged();
		                	// Sends the changed meal with this view as callback; the cast requires
		                	// the view to live in an Activity context. Results arrive in the
		                	// callback methods at the end of the class.
		                	ServiceManager.getInstance(PersonalMealList.this.getContext()).changeUserMeal(PersonalMealList.this, meal, meal.mealType, (Activity)PersonalMealList.this.getContext());
		            		mode.finish();
		                }else{
		                	// requestDeletionListener must have been set, as PersonalMealsList
		                	// does for its blocks.
		                	PersonalMealList.this.dispatchDeletionRequest();
		                	mode.finish();
		                }
		                return true;
		            default:
		                return false;
		        }
		    }

		    public void onDestroyActionMode(ActionMode mode) {
		    	// The selection is cleared so the next action mode starts empty.
		    	selectedItems.clear();
		    }
		});
		this.mealListContentList.setAdapter(this.mealListContentListAdapter);
		
		this.mealListHead.setBackgroundColor(bgColor);
		((TextView)findViewById(R.id.listHeadline)).setText(meal.name);
	}
	
	private void dispatchDeletionRequest(){
		this.requestDeletionListener.onRequestDeletion(this);
	}
	
	public void setMealListHeadMuteTouch(boolean mute){
		this.muteOpenClose = mute;
	}
	
	@Override
	public void onLinearLayoutLongClickCallback(View view) {
		// Re-raised as this view's own long click so listeners on the whole block receive it.
		this.performLongClick();
	}
	
	@Override
	public void onLinearLayoutClickCallback(View view) {
		// Toggles only when no parent selection mode mutes the head; performClick below runs in
		// either case.
		if(!muteOpenClose){
			if(open){
				this.closeList();
			}else{
				this.openList();
			}
		}
		
		this.performClick();
	}
	
	public void closeList(){
		if(open){
			// Any food selection is ended before the list hides.
			this.mealListContentList.stopActionMode();
			// The cancel comes before muteLayout is set, because cancelling fires the old
			// animation's end callback, which clears muteLayout; in the other order the new
			// animation would run unmuted.
			if(this.openCloseAnimator != null) this.openCloseAnimator.cancel();
			muteLayout = true;
			// Animates the list's top margin from the open position to the closed one, using the
			// heights measured at call time. Example with a 48 px head and a 200 px list at
			// density 2: from 52 to -152 over 300 ms, which is where onLayout places a closed list
			// once unmuted, so there is no jump.
			final ValueAnimator valueAnimator = ValueAnimator.ofInt(mealListHead.getMeasuredHeightAndState()+dpToPx(2), mealListHead.getMeasuredHeightAndState()-mealListContent.getMeasuredHeightAndState());
		    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		        public void onAnimationUpdate(ValueAnimator animation) {
		            // Each frame copies the current params with a new top margin; setting them
		            // requests a new layout.
		            LayoutParams params = new RelativeLayout.LayoutParams(mealListContent.getLayoutParams());
		            params.setMargins(0, (Integer) valueAnimator.getAnimatedValue(), 0, 0);
		            mealListContent.setLayoutParams(params);
		        }
		    });
		    valueAnimator.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {}
				
				@Override
				public void onAnimationRepeat(Animator animation) {}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					// Layout becomes active again only once the animation ends; a cancelled
					// animation ends too, so this also runs after cancel().
					PersonalMealList.this.muteLayout = false;
					// Dropping the listeners means the finished animator keeps no reference to
					// these callbacks.
					valueAnimator.removeAllUpdateListeners();
					valueAnimator.removeAllListeners();
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {}
			});
		    valueAnimator.setDuration(300L);
		    valueAnimator.start();
		    this.openCloseAnimator = valueAnimator;
		    
		    ((ImageView)findViewById(R.id.meal_list_arrow)).setImageResource(R.drawable.icon_arrow_black_right);
		    
		    // Flipped immediately, so a second tap during the animation cancels it and starts the
		    // opposite one.
		    open = false;
		}
	}
	
	public void openList(){
		if(!open){
			if(this.openCloseAnimator != null) this.openCloseAnimator.cancel();
			this.muteLayout = true;
			// Mirror of closeList: the margin goes from the closed position to 2 dp below the
			// head, e.g. from -152 to 52 for a 48 px head and a 200 px list at density 2. Unlike
			// closeList it leaves the food list's selection mode alone.
			final ValueAnimator valueAnimator = ValueAnimator.ofInt(mealListHead.getMeasuredHeightAndState()-mealListContent.getMeasuredHeightAndState(), mealListHead.getMeasuredHeightAndState()+dpToPx(2));
		    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		        public void onAnimationUpdate(ValueAnimator animation) {
		            LayoutParams params = new RelativeLayout.LayoutParams(mealListContent.getLayoutParams());
		            params.setMargins(0, (Integer) valueAnimator.getAnimatedValue(), 0, 0);
		            mealListContent.setLayoutParams(params);
		        }
		    });
		    valueAnimator.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {}
				
				@Override
				public void onAnimationRepeat(Animator animation) {}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					PersonalMealList.this.muteLayout = false;
					valueAnimator.removeAllUpdateListeners();
					valueAnimator.removeAllListeners();
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {}
			});
		    valueAnimator.setDuration(300L);
		    valueAnimator.start();
		    this.openCloseAnimator = valueAnimator;
		    
		    ((ImageView)findViewById(R.id.meal_list_arrow)).setImageResource(R.drawable.icon_arrow_black_down);
		    
		    open = true;
		}
	}
	
	/**
	 * This method converts dp unit to equivalent pixels, depending on device density. 
	 * 
	 * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
	 * @return An int value to represent px equivalent to dp depending on device density
	 */
	public int dpToPx(int dp){
	    // The result is truncated toward zero, so at density 0.75 a value of 2 dp gives 1 px.
	    Resources resources = this.getResources();
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
	}
	
	@Override
	public void setChecked(boolean checked) {
		// The head is repainted at once to show the new state.
		this.checked = checked;
		this.updateCheckedViewState();
	}
	
	@Override
	public boolean isChecked() {
		return this.checked;
	}
	
	@Override
	public void toggle() {
		this.setChecked(!this.checked);
	}
	
	private void updateCheckedViewState(){
		if(checked){
			// Checked heads share one selection colour regardless of meal type.
			mealListHead.setBackgroundColor(this.getResources().getColor(R.color.food_selected_bg));
		}else{
			mealListHead.setBackgroundColor(this.oriColor);
		}
	}
	
	public static interface PickListener{
		/**
		 * Receives the meal whose pick button was tapped.
		 */
		public void onPersonalMealPicked(Meal meal);
	}
	
	public static interface RequestDeletionListener{		
		/**
		 * Receives this block when all of its foods were chosen for deletion.
		 */
		public void onRequestDeletion(PersonalMealList meallist);
	}
	
	/**
	 * Success and a missing network are ignored; a failed save only shows the message in a dialog,
	 * whatever showToUser says.
	 */
	@Override
	public void callbackPersonalMealsChangeSuccess() {}

	@Override
	public void callbackPersonalMealsChangeError(String message,
			boolean showToUser) {
		DialogHelper.showInfo(this.getContext(), DialogHelper.buildError(this.getContext(), message));
	}
	
	@Override
	public void callbackNoNetwork() {}
}
