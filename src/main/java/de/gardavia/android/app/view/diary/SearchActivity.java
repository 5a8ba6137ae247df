/*
 * Lets the user search foods and add one to the diary for a given date. onResume reads the
 * launching intent and either shows the food already chosen through autocomplete or starts a
 * search through ServiceManager. callbackFoodsSuccess builds an expandable list from the model's
 * search result. The add button in a row calls saveFoodToDiary, which turns that row's inputs into
 * a FoodReference and sends it. The save callbacks either close the screen with RESULT_OK or show
 * an error dialog; progress is shown for each request and hidden in its callbacks.
 */
package de.gardavia.android.app.view.diary;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import de.gardavia.android.app.R;
import de.gardavia.android.app.model.BodymassModel;
import de.gardavia.android.app.model.DiaryEntry;
import de.gardavia.android.app.model.Food;
import de.gardavia.android.app.model.FoodReference;
import de.gardavia.android.app.service.IFoodToDiarySaveCallback;
import de.gardavia.android.app.service.IFoodsCallback;
import de.gardavia.android.app.service.ServiceManager;
import de.gardavia.android.app.view.ProgressActivity;
import de.gardavia.android.app.view.dialoglayer.DialogHelper;

import java.util.ArrayList;

import org.joda.time.LocalDate;

/**
 * Each service request passes this activity as both the context and the callback, so the results
 * arrive in the callback methods below.
 */
public class SearchActivity extends ProgressActivity implements IFoodsCallback, IFoodToDiarySaveCallback
{
    /**
     * Intent extra holding the initial search term; onResume reads it on every resume.
     */
    public static final String  EXTRA_SEARCHTERM_FOODS = "EXTRA_SEARCHTERM_FOODS";
    /**
     * Intent extra holding the diary date as a long, which is handed to the LocalDate constructor.
     */
    public static final String  EXTRA_DIARY_DATE       = "EXTRA_DIARY_DATE";
    /**
     * Boolean intent extra; when true, the food comes from the model's autocompleted food instead
     * of a search.
     */
    public static final String  EXTRA_AUTOCOMPLETED     = "EXTRA_AUTOCOMPLETED";

    private EditText mEtSearch;
    private ImageButton mBtnSearch;
    /**
     * Refreshed from the intent in each onResume.
     */
    private String  mSearchTerm;
    /**
     * Date that saveFoodToDiary sends with every entry.
     */
    private LocalDate mDiaryDate;
    /**
     * Looked up in onResume rather than onCreate, so createFoodList depends on onResume having run
     * first.
     */
    private ActionSlideExpandableListView mList;

    private LinearLayout searchContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        ActionBar actionBar = getActionBar();

        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);

            ImageView homeIcon =  (ImageView) this.findViewById(android.R.id.home);
            homeIcon.setPadding(10, 0, 20, 0);
        }

        // The inherited loading view is assigned here, in onCreate, before onResume can start a
        // search.
        mBodymassLoading = findViewById(R.id.search_bodymass_loading);

        searchContainer = (LinearLayout) findViewById(R.id.search_container);
        // Touching anywhere in the container hides the keyboard; returning false lets the touch go
        // on to its normal handling.
        searchContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });

        mEtSearch = (EditText) findViewById(R.id.search_foods_et_search);
        // A tap on the field erases its text so a new term can be typed at once.
        mEtSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clear text when click on it
                mEtSearch.setText("");
            }
        });
        // Fires for any editor action, such as the keyboard's search or done key.
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent)
            {
                String newSearchTerm = mEtSearch.getText().toString();

                // An empty field starts no search, but the action is still consumed by returning
                // true below.
                if(!newSearchTerm.isEmpty()){
                    // Start search
                    ServiceManager.getInstance(SearchActivity.this).searchFoods(SearchActivity.this, SearchActivity.this, newSearchTerm);
                    showProgress(true);

                    // Hide keyboard
                    InputMethodManager imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(),0);
                }
                return true;
            }
        });

        mBtnSearch = (ImageButton) findViewById(R.id.search_foods_btn);
        // Starts the same search as the keyboard action, so both paths show progress and hide the
        // keyboard in the same way.
        mBtnSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String newSearchTerm = mEtSearch.getText().toString();

                if(!newSearchTerm.isEmpty()){
                    // Start search
                    ServiceManager.getInstance(SearchActivity.this).searchFoods(SearchActivity.this, SearchActivity.this, newSearchTerm);
                    showProgress(true);

                    // Hide keyboard
                    InputMethodManager imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(),0);
                }

            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mList = (ActionSlideExpandableListView) findViewById(R.id.search_food_list);
        mSearchTerm = this.getIntent().getStringExtra(EXTRA_SEARCHTERM_FOODS);
        // With no date extra the default 0 is used, which LocalDate reads as the start of the
        // epoch.
        mDiaryDate = new LocalDate(this.getIntent().getLongExtra(EXTRA_DIARY_DATE, 0));

        boolean autocompleted = this.getIntent().getBooleanExtra(EXTRA_AUTOCOMPLETED, false);

        // The autocompleted list holds at most one food; when the model has none, an empty list is
        // shown.
        if(autocompleted){
            // User already filled a food item so show this for saving to diary
            ArrayList<Food> foodList = new ArrayList<Food>();
            Food food = BodymassModel.getInstance(this).getAutocompletedFood();

            if(food != null){
                // Place the autocompleted food into our list
                foodList.add(food);

                mEtSearch.setText(food.name);
                // Puts the cursor after the filled-in text, e.g. after the 5th character for a
                // name of 5 characters.
                mEtSearch.setSelection(mEtSearch.getText().length());
            }

            // Create that list
            createFoodList(foodList);
        }else{
            // A search term present in the intent is shown in the field and searched for
            // immediately.
            if (!mSearchTerm.isEmpty()){
                // Build the list
                mEtSearch.setText(mSearchTerm);
                mEtSearch.setSelection(mEtSearch.getText().length());

                ServiceManager.getInstance(this).searchFoods(this, this, mSearchTerm);
                showProgress(true);
            }
        }
    }

    /**
     * Workflow on action bar item select eg. on up button click
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled  = false;

        // The up button behaves like the back key; other items go to the default handling.
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Called on successful foods search
     */
    @Override
    public void callbackFoodsSuccess()
    {
        hideProgress(true);
        // The results are read from the model's current search result, not passed into the
        // callback.
        createFoodList(BodymassModel.getInstance(this).getSearchResult().foods);
    }

    private void createFoodList(ArrayList<Food> foodList)
    {
        // Each row is wrapped so that its toggle button shows or hides the row's expandable area.
        final FoodArrayAdapter adapter = new FoodArrayAdapter(this, R.layout.listitem_search_food, foodList);

        mList.setAdapter(new SlideExpandableListAdapter(adapter, R.id.expandable_toggle_button, R.id.expandable));
        // The listener is registered only for the add button's id, and the id check inside repeats
        // that filter.
        mList.setItemActionListener(new ActionSlideExpandableListView.OnActionClickListener()
        {
            @Override
            public void onClick(View listView, View buttonview, int position)
            {
                if (buttonview.getId() == R.id.food_row_btn_add)
                {
                    // The row view's tag is cast to the holder, so the adapter must tag every row
                    // with its ViewHolderFoods.
                    FoodArrayAdapter.ViewHolderFoods holder = (FoodArrayAdapter.ViewHolderFoods) listView.getTag();
                    Food food = adapter.getItem(position);

                    saveFoodToDiary(food, holder);
                }
            }
        }, R.id.food_row_btn_add);

        // If there is only one item, auto expand it (but this takes time)
        if (adapter.getCount() == 1 && mList.getViewTreeObserver().isAlive())
        {
            mList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @SuppressLint("NewApi")
                @Override
                @SuppressWarnings("deprecation")
                public void onGlobalLayout()
                {
                    // Remove listener
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    {
                        mList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    else
                    {
                        mList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    // If the first child or its toggle button is missing, the exception is caught
                    // and the row simply stays collapsed.
                    try { // Expand first item to make usability easier
                        Button button = (Button) mList.getChildAt(0).findViewById(R.id.expandable_toggle_button);
                        button.performClick();
                    }
                    catch (Exception ee) {}
                }
            });
        }
    }

    private void saveFoodToDiary(Food food, FoodArrayAdapter.ViewHolderFoods holder)
    {
        // Collect data for food diary entry
        FoodReference foodReference = new FoodReference();
        foodReference.id = food.id;
        // The amount field must hold a number. Empty or non-numeric text saves nothing.
        try
        {
            // The typed amount becomes the packing count, e.g. "1.5" gives 1.5f; text such as
            // "abc" returns before any request or progress.
            foodReference.food_packing = Float.parseFloat(holder.foodRowAmountEdittext.getText().toString());
        }
        catch (NumberFormatException e)
        {
            return;
        }

        // Packing
        String size = (String) holder.foodRowSizeSpinner.getSelectedItem();

        // Choosing the size equal to the food's pack unit stores "packing"; any other size stores
        // "portion".
        if (size.equals(food.pack_unit))
        {
            foodReference.food_packing_unit = "packing";
        }
        else
        {
            foodReference.food_packing_unit = "portion";
        }

        foodReference.points = 0f;

        // The meal label shown in the spinner is mapped to its request key, e.g. the sweets label
        // becomes "sin"; an unmatched label leaves it empty.
        String selectedMeal = "";
        String mealString = (String) holder.foodRowSpinnerMeal.getSelectedItem();

        if (mealString.equals(getString(R.string.meal_breakfast)))
        {
            selectedMeal = "breakfast";
        }
        else if (mealString.equals(getString(R.string.meal_lunch)))
        {
            selectedMeal = "lunch";
        }
        else if (mealString.equals(getString(R.string.meal_dinner)))
        {
            selectedMeal = "dinner";
        }
        else if (mealString.equals(getString(R.string.meal_snack)))
        {
            selectedMeal = "snack";
        }
        else if (mealString.equals(getString(R.string.meal_sweets)))
        {
            selectedMeal = "sin";
        }

        // The entry is saved for mDiaryDate, and the result arrives in one of the save callbacks
        // below.
        ServiceManager.getInstance(this).saveFoodToDiary(this, this, foodReference, mDiaryDate, selectedMeal);
        showProgress(true);
    }

    @Override
    public void callbackSaveFoodToDiarySuccess(DiaryEntry diaryEntry)
    {
        hideProgress(false);
        // The launching intent is returned with RESULT_OK so the caller can refresh, and the
        // screen closes.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void callbackSaveFoodToDiaryError(String errorMessage, boolean exception)
    {
        hideProgress(true);
        // The screen stays open after a failed save, so the user can try again.
        DialogHelper.showInfo(this, DialogHelper.buildError(this, errorMessage));
    }

    @Override
    public void callbackFoodsError(String errorMessage, boolean exception)
    {
        hideProgress(true);
        DialogHelper.showInfo(this, DialogHelper.buildError(this, errorMessage));
    }

    @Override
    public void callbackNoNetwork()
    {
        hideProgress(true);
        DialogHelper.showInfo(this, getString(R.string.error_general_network));
    }
}
