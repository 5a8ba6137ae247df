/*
 * Shows one meal as a row with a tappable head and a foldable list of its foods. Tapping the head
 * flips the open flag and animates the content's top margin. onMeasure and onLayout size and place
 * the content from that flag only while no animation runs. setData binds a meal and builds a
 * MealListAdapter over the meal's food references. For non-recurring meals it also adds a
 * multi-select mode whose delete action either asks the listener to drop the whole meal, or
 * removes the chosen foods and saves the meal through ServiceManager. The save result returns
 * through the IMealToDiarySaveCallback methods, and the Checkable methods tint the head for
 * selection.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.gardavia.android.app.R;
import de.gardavia.android.app.model.DiaryEntry;
import de.gardavia.android.app.model.Meal;
import de.gardavia.android.app.service.IMealToDiarySaveCallback;
import de.gardavia.android.app.service.ServiceManager;
import de.gardavia.android.app.view.dialoglayer.DialogHelper;

import java.util.ArrayList;
import java.util.Collections;

import org.joda.time.LocalDate;

public class MealList extends RelativeLayout
        implements LinearTouchLayout.LinearClickHandler,
                   LinearTouchLayout.LinearLongClickHandler,
                   android.widget.Checkable,
                   IMealToDiarySaveCallback {

    private LinearTouchLayout mealListHead;
    private LinearLayout mealListContent;
    private SimpleListView mealListContentList;
    /**
     * True while an open or close animation runs; onMeasure and onLayout then skip their own
     * sizing and placement.
     */
    private boolean muteLayout = false;
    // The running open or close animation; the next one cancels it, so only one sets the margin.
    private ValueAnimator openCloseAnimator;
    /**
     * When true, a head tap no longer opens or closes the list, though the click is still
     * forwarded to the row.
     */
    private boolean muteOpenClose = false;
    private boolean checked = false;
    /**
     * Flipped when an animation starts, not when it ends, so a second tap midway reverses from the
     * new state.
     */
    private boolean open = false;
    private MealListAdapter mealListContentListAdapter;
    private DiaryEntryChangeHandler diaryEntryChangeHandler;
    private String mealType;
    private LocalDate date;
    private RequestDeletionListener requestDeletionListener;
    /**
     * Head color restored when the row is unchecked; it stays 0 until setOriBackGroundColor is
     * called.
     */
    private int oriColor;
    /**
     * Bound by setData; its foods list is the same list the content adapter reads references from,
     * so removing entries here changes the adapter's data.
     */
    public Meal meal;

    /**
     * Receives the whole row when every food of the meal is selected for deletion.
     */
    public interface RequestDeletionListener {
        public void onRequestDeletion(MealList mealList);
    }

    /**
     * Both constructors inflate meal_list into this view and route head taps and long presses to
     * this class.
     */
    public MealList(Context context) {
        super(context);
        inflate(context, R.layout.meal_list, this);

        mealListHead = (LinearTouchLayout) findViewById(R.id.meallisthead);
        mealListHead.setClickListener(this);
        mealListHead.setLongClickListener(this);
        mealListContent = (LinearLayout) findViewById(R.id.meallistcontent);
    }

    public MealList(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.meal_list, this);

        mealListHead = (LinearTouchLayout) findViewById(R.id.meallisthead);
        mealListHead.setClickListener(this);
        mealListHead.setLongClickListener(this);
        mealListContent = (LinearLayout) findViewById(R.id.meallistcontent);
    }

    public void setRequestDeletionListener(RequestDeletionListener requestDeletionListener) {
        this.requestDeletionListener = requestDeletionListener;
    }

    public void setOriBackGroundColor(int oriColor) {
        this.oriColor = oriColor;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);		 // call parent measure

        // While muted, the measurement made by RelativeLayout in super.onMeasure stands unchanged.
        if (!muteLayout) {
            final int w = getMeasuredWidth();
            int childState = 0;

            // Account for our margins
            measureChildWithMargins(mealListHead, widthMeasureSpec, 0, heightMeasureSpec, 0);
            childState = combineMeasuredStates(childState, mealListHead.getMeasuredState());

            // Account for our margins
            measureChildWithMargins(mealListContent, widthMeasureSpec, 0, heightMeasureSpec, 0);
            childState = combineMeasuredStates(childState, mealListContent.getMeasuredState());

            int h;

            // Example: a 48 px head, 200 px of content and 2 dp as 4 px at density 2 give 252 px
            // when open and 48 px when closed.
            if (open) {
                h = mealListHead.getMeasuredHeightAndState() + dpToPx(2) + mealListContent.getMeasuredHeightAndState();
            } else {
                h = mealListHead.getMeasuredHeightAndState();
            }
            setMeasuredDimension(resolveSizeAndState(w, widthMeasureSpec, childState),
                    resolveSizeAndState(h, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        if (!muteLayout) {

            // Open, the content starts 2 dp under the head; closed, it ends at the head's bottom
            // edge, overlapping the head's area instead of extending the row.
            if (open) {
                mealListContent.layout(0, mealListHead.getMeasuredHeightAndState() + dpToPx(2),
                        getMeasuredWidthAndState(), mealListHead.getMeasuredHeightAndState() + dpToPx(2) + mealListContent.getMeasuredHeightAndState());
            } else {
                mealListContent.layout(0, mealListHead.getMeasuredHeightAndState() - mealListContent.getMeasuredHeightAndState(),
                        getMeasuredWidthAndState(), mealListHead.getMeasuredHeightAndState());

            }
        }

        super.onLayout(changed, l, t, r, b);
    }

    public void setData(final Meal meal, DiaryEntryChangeHandler diaryEntryChangeHandler, String mealType, final LocalDate date, int bgColorOdd, int bgColorEven) {
        this.meal = meal;
        this.diaryEntryChangeHandler = diaryEntryChangeHandler;
        this.mealType = mealType;
        this.date = date;

        // The adapter receives meal.foods itself, so the deletions below and the adapter's refresh
        // work on one list.
        mealListContentListAdapter = new MealListAdapter(this.getContext(), date, meal.foods, bgColorOdd, bgColorEven);

        mealListContentList = (SimpleListView) findViewById(R.id.meallistcontentlist);
        // Recurring meals get no multi-select callback, so their foods cannot be deleted here.
        // A callback from an earlier bind of this row is dropped first.
        mealListContentList.setActionModeCallback(null);
        if (!this.meal.recurring) {
            mealListContentList.setActionModeCallback(new AbsListView.MultiChoiceModeListener() {
                // Positions checked so far, kept in descending order.
                private ArrayList<Integer> selectedItems = new ArrayList<>();

                @Override
                public void onItemCheckedStateChanged(ActionMode mode,
                                                      int position, long id, boolean checked) {
                    if (!checked && selectedItems.contains(position)) {
                        // A plain remove(position) would take the int overload and delete by
                        // index, so the index of the value is looked up first.
                        selectedItems.remove(selectedItems.indexOf(position));
                    } else if (checked && !selectedItems.contains(position)) {
                        selectedItems.add(position);
                    }
                    // Descending order lets removal by index run from the back: with 1 and 3
                    // selected, removing 3 then 1 keeps both valid, while removing 1 first would
                    // shift the food at 3 down to 2.
                    Collections.sort(selectedItems, Collections.reverseOrder());
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    MenuInflater inflater = mode.getMenuInflater();
                    inflater.inflate(R.menu.meallist_menu, menu);

                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Returning false tells the framework the menu was left unchanged.
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.meal_menu_delete:
                            // Selecting every food deletes the whole meal through the listener
                            // instead of saving an empty meal; the listener must be set before
                            // this point.
                            if (selectedItems.size() == mealListContentListAdapter.getCount()) {
                                dispatchDeletionRequest();
                                mode.finish();
                            } else {
                                for (Integer index : selectedItems) {
                                    // intValue() selects remove(int), deleting by position rather
                                    // than searching for an equal object.
                                    meal.foods.remove(index.intValue());
                                }
                                mealListContentListAdapter.notifyDataSetChanged();
                                // The row's context must be an Activity for this cast; the save
                                // outcome arrives in the callback methods at the end of this
                                // class.
                                ServiceManager.getInstance(getContext()).changeMealInDiary(MealList.this, (Activity) MealList.this.getContext(), meal, date, mealType);
                                mode.finish();
                            }
                            return true;
                        default:
                            return false;
                    }
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // The next action mode starts with an empty selection.
                    selectedItems.clear();
                }
            });
        }
        mealListContentList.setAdapter(mealListContentListAdapter);
        // The head starts in the odd color; the restore color for unchecking comes separately from
        // setOriBackGroundColor.
        mealListHead.setBackgroundColor(bgColorOdd);

        ((TextView) findViewById(R.id.listHeadline)).setText(meal.name);
    }

    private void dispatchDeletionRequest() {
        this.requestDeletionListener.onRequestDeletion(this);
    }

    public void setMealListHeadMuteTouch(boolean mute) {
        muteOpenClose = mute ;
    }

    @Override
    public void onLinearLayoutLongClickCallback(View v) {
        // A long press on the head is forwarded as a long press on the whole row.
        performLongClick();
    }

    @Override
    public void onLinearLayoutClickCallback(View v) {
        if (!muteOpenClose) {
            if (open) {
                closeList();
            } else {
                openList();
            }
        }
        // performClick runs even when toggling is muted, so the row's own click handling still
        // fires.
        performClick();
    }


    public void closeList() {
        if (open == true) {

            mealListContentList.stopActionMode();

            if (openCloseAnimator != null) openCloseAnimator.cancel();
            // Set after the cancel, because the cancelled animator's end listener, which cancel
            // runs, clears this flag.
            muteLayout = true;
            // Animates the content's top margin from just under the head down to head height minus
            // content height, for example from 52 to -152 px for a 48 px head and 200 px of
            // content at density 2, over 300 ms.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(mealListHead.getMeasuredHeightAndState() + dpToPx(2), mealListHead.getMeasuredHeightAndState() - mealListContent.getMeasuredHeightAndState());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame copies the current params, changes only the top margin and
                    // reassigns them, which requests a new layout.
                    LayoutParams params = new LayoutParams(mealListContent.getLayoutParams());
                    params.setMargins(0, (Integer) animation.getAnimatedValue(), 0, 0);
                    mealListContent.setLayoutParams(params);
                }

            });

            valueAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    muteLayout = false;
                    // Detaching both listeners leaves the finished animator with no callbacks into
                    // this row.
                    valueAnimator.removeAllUpdateListeners();
                    valueAnimator.removeAllListeners();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });

            valueAnimator.setDuration(300);
            valueAnimator.start();
            openCloseAnimator = valueAnimator;
            ((ImageView) findViewById(R.id.meal_list_arrow)).setImageResource(R.drawable.icon_arrow_black_right);
            // The flag flips right away, so onMeasure and onLayout use the closed sizes once
            // muteLayout is cleared.
            open = false;
        }
    }

    public void openList() {
        if (open == false) {

            if (openCloseAnimator != null) openCloseAnimator.cancel();
            muteLayout = true;
            // The reverse of closeList's range: from head height minus content height up to 2 dp
            // below the head.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(mealListHead.getMeasuredHeightAndState() - mealListContent.getMeasuredHeightAndState(), mealListHead.getMeasuredHeightAndState() + dpToPx(2));
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    LayoutParams params = new LayoutParams(mealListContent.getLayoutParams());
                    params.setMargins(0, (Integer) animation.getAnimatedValue(), 0, 0);
                    mealListContent.setLayoutParams(params);
                }
            });

            valueAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    muteLayout = false;
                    valueAnimator.removeAllUpdateListeners();
                    valueAnimator.removeAllListeners();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });

            valueAnimator.setDuration(300);
            valueAnimator.start();
            openCloseAnimator = valueAnimator;
            ((ImageView) findViewById(R.id.meal_list_arrow)).setImageResource(R.drawable.icon_arrow_black_down);
            open = true;
        }
    }

    //used to convert dp to Pixel
    //returns the int
    public int dpToPx(int dp)
    {
        Resources r = getResources();
        // Example: 2 dp at density 3.0 is 6.0 px; the cast truncates any fraction.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }



    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // The head color follows every change to checked.
        updateCheckedViewState();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    private void updateCheckedViewState() {
        if (checked) {
            // Checked rows use the food_selected_bg color; unchecked rows return to oriColor.
            mealListHead.setBackgroundColor(getResources().getColor(R.color.food_selected_bg));
        }  else {
            mealListHead.setBackgroundColor(oriColor);
        }
    }

    @Override
    public void callbackSaveMealToDiarySuccess(DiaryEntry diaryEntry) {
        // Reports the day of the saved meal to the change handler.
        diaryEntryChangeHandler.onDiaryEntryChanged(date);
    }
    @Override
    public void callbackSaveMealToDiaryError(String error, boolean isException) {
        // The error text is wrapped into an error dialog on this row's context.
        DialogHelper.showInfo(getContext(), DialogHelper.buildError(getContext(), error));
    }
    @Override
    public void callbackNoNetwork() {
    }
}
