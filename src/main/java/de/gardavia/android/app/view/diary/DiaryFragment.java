/*
 * Shows one diary day: a headline with the weekday and date, the day's point totals, five meal
 * groups, buttons to step one day back or forward, and a search field that opens SearchActivity
 * for foods. setDate stores the day and calls rebuildView, which either asks ServiceManager for
 * the day or reads the cached entry from BodymassModel. The service answers in
 * callbackDiaryGetSuccess or callbackDiaryGetError, and both the cached path and the success path
 * fill the screen with buildPoints and then buildDiary. A day step sets tempDateButtonMute, and
 * only those two callbacks clear it. Results from SearchActivity redraw from the cache, and
 * results from MealSettingsActivity add the picked meal to the group that asked for it.
 */
package de.gardavia.android.app.view.diary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.gardavia.android.app.R;
import de.gardavia.android.app.model.BodymassModel;
import de.gardavia.android.app.model.DiaryEntry;
import de.gardavia.android.app.model.Food;
import de.gardavia.android.app.model.Meal;
import de.gardavia.android.app.service.IDiaryGetCallback;
import de.gardavia.android.app.service.ServiceManager;
import de.gardavia.android.app.view.BodymassActivity;
import de.gardavia.android.app.view.common.BodymassBaseFragment;
import de.gardavia.android.app.view.common.DiaryEntryChangeHandler;
import de.gardavia.android.app.view.common.MealGroup;
import de.gardavia.android.app.view.common.PointBoxes;
import de.gardavia.android.app.view.dialoglayer.DialogHelper;
import de.gardavia.android.app.view.settings.MealSettingsActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Main Diary / Timeline fragment
 */
public class DiaryFragment extends BodymassBaseFragment implements IDiaryGetCallback,
        View.OnClickListener, MealGroup.RequestPickMealListener, DiaryEntryChangeHandler {

    public static final String ARG_SECTION_NUMBER =
            "DiaryFragment.ARG_SECTION_NUMBER";

    /**
     * Request codes that onActivityResult uses to tell the food search result apart from the meal
     * pick result.
     */
    private static final int FOOD_SEARCH = 4786;
    private static final int PICK_MEAL = 8342;

    /**
     * Set when a day step starts and cleared in both service callbacks, so taps on the day buttons
     * during a fetch are dropped.
     */
    private boolean tempDateButtonMute = false;

    private android.view.View view;

    private ImageButton pastButton;
    private ImageButton futureButton;

    private TextView datePickHeadline;
    /**
     * The day on screen; it keeps the time of day from DateTime.now(), so getMillis sent to
     * SearchActivity carries that time as well.
     */
    private DateTime currentDate;

    private LinearLayout diaryContainer;

    /**
     * Only the last group that called requestPickMeal is remembered; the PICK_MEAL result is added
     * to it.
     */
    private MealGroup tempMealGroupRequestingPick;

    //auto complete / search views
    private ImageButton mBtnAutoComplete;
    private AutoCompleteTextView mAutoCompleteSearch;

    /**
     * Parses the meal JSON returned by the meal pick activity.
     */
    private Gson mGson;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // DateTime fields are read through the service's DateTimeTypeConverter, while the date
        // format pattern applies to java.util.Date fields.
        mGson = new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new ServiceManager.DateTimeTypeConverter())
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();

        super.onCreate(savedInstanceState);
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_diary, container, false);

        diaryContainer = (LinearLayout)view.findViewById(R.id.diary_container);
        // Any touch on the diary area hides the soft keyboard; returning false leaves the touch
        // unconsumed, so the views still handle it.
        diaryContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(android.view.View view, MotionEvent event) {
                InputMethodManager in = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });

        datePickHeadline = (TextView) view.findViewById(R.id.date_pick_headline);

        pastButton = (ImageButton) view.findViewById(R.id.diary_past_button);
        pastButton.setOnClickListener(this);
        futureButton = (ImageButton) view.findViewById(R.id.diary_future_button);
        futureButton.setOnClickListener(this);

        //the autocomplete stuff
        mBtnAutoComplete = (ImageButton)view.findViewById(R.id.diary_btn_autocomplete);
        mBtnAutoComplete.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                searchFood();
            }
        });
        mAutoCompleteSearch = (AutoCompleteTextView)view.findViewById(R.id.diary_tv_autocomplete);
        SearchAutoCompleteAdapter autoAdapter = new SearchAutoCompleteAdapter(getActivity(), R.layout.autocomplete_item);
        mAutoCompleteSearch.setAdapter(autoAdapter);
        // For example, typing "ap" starts a filtering pass in SearchAutoCompleteAdapter, which
        // queries the service.
        mAutoCompleteSearch.setThreshold(2); //after 2 letters trigger search
        mAutoCompleteSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, android.view.View view, int i, long l) {
                // The item is a Food from the adapter's resultList; it is stored in the model, and
                // EXTRA_AUTOCOMPLETED tells SearchActivity to use it.
                Food food = (Food) adapterView.getItemAtPosition(i);
                BodymassModel.getInstance(getActivity()).setAutocompletedFood(food);
                Intent intent = new Intent(getActivity(),SearchActivity.class);
                intent.putExtra(SearchActivity.EXTRA_SEARCHTERM_FOODS,food.name);
                intent.putExtra(SearchActivity.EXTRA_DIARY_DATE,currentDate.getMillis());
                intent.putExtra(SearchActivity.EXTRA_AUTOCOMPLETED,true); //signal that there is an existing predefined food
                // The FOOD_SEARCH result leads to rebuildView(true) in onActivityResult.
                startActivityForResult(intent, FOOD_SEARCH);
            }
        });
        mAutoCompleteSearch.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Tapping the field clears the previous term, so a new search starts empty.
                mAutoCompleteSearch.setText("");
            }
        });

        //fires with "Search" on editor action
        mAutoCompleteSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Every editor action runs the search, not only the search key, and returning true
                // marks it as handled.
                searchFood();
                return true;
            }
        });


        //initial date to today
        setDate(DateTime.now());

        return view;
    }


    @Override
    public void onClick(android.view.View v) {
        // While muted, taps are ignored; two quick taps on the past button move back one day only,
        // because the second tap comes before a callback releases the mute.
        if(!tempDateButtonMute) {
            if(v==pastButton) {
                tempDateButtonMute = true;
                setDate(currentDate.minusDays(1));
            } else if(v==futureButton) {
                tempDateButtonMute = true;
                setDate(currentDate.plusDays(1));
            }
        }
    }






    /**
     * With doNotFetchDiaryAgain set, the cached entry for currentDate is read from the model;
     * otherwise the service is queried and the view is filled in the callbacks. An exception ends
     * as a failed load: the error shows and the date buttons are released.
     */
    public void rebuildView(boolean doNotFetchDiaryAgain) {

        try {

            // Builds the German weekday name, the R.string.weight_the text and the date; the month
            // is zero-padded and the day is not, so day 5 of month 3 ends in "5.03.".
            String day = currentDate.dayOfWeek().getAsText(Locale.GERMAN);
            day = day + ", "+getString(R.string.weight_the)+" ";
            day = day + currentDate.dayOfMonth().getAsString() + "."
                    + ((currentDate.monthOfYear().get()<10)?"0":"")
                    + currentDate.monthOfYear().getAsString() + ".";
            datePickHeadline.setText(day);

            // The fetch path shows progress, and both service callbacks hide it again.
            if (!doNotFetchDiaryAgain) {
                BodymassActivity bma = ((BodymassActivity) getActivity());
                if (bma != null) bma.showProgress(true);
                ServiceManager.getInstance(getActivity())
                        .getDiaryByDate(this, getActivity(),
                                currentDate.toLocalDate());
            } else {
                // The cached path shows no progress and leaves tempDateButtonMute unchanged.
                DiaryEntry currentDiary = BodymassModel.getInstance(getActivity())
                        .getDiaryEntry(currentDate.toLocalDate());
                buildPoints(currentDiary);
                buildDiary(currentDiary);
            }
        } catch (Exception e) {
            // Any exception, from formatting, the service call or the builders, is shown as a
            // general service error; this also hides progress and releases the mute.
            callbackDiaryGetError(getString(R.string.error_general_service), true);
        }

    }


    /**
     * Future steps are limited to today: the forward button is visible only while the shown day is
     * before today.
     */
    public void setDate(DateTime date) {

        currentDate = date;

        LocalDate nowDate = DateTime.now().toLocalDate();
        // compareTo is above 0 when today is after the shown day; when today is shown it is 0 and
        // the button is hidden.
        if(nowDate.compareTo(currentDate.toLocalDate())>0) {
            futureButton.setVisibility(android.view.View.VISIBLE);
        } else {
            futureButton.setVisibility(android.view.View.INVISIBLE);
        }

        rebuildView(false);

    }

    /**
     * Fills the five groups from entry_data of the given entry; the sweets group reads the "sin"
     * list and is keyed "sin". The fragment is passed twice, as the pick listener and as the
     * change handler. Unlike buildPoints, this has no null check on view.
     */
    public void buildDiary(DiaryEntry diaryEntry) {
        //the meal groups
        MealGroup breakfastGroup = (MealGroup) view.findViewById(R.id.meal_breakfast);
        breakfastGroup.setData(diaryEntry.entry_data.breakfast, currentDate.toLocalDate(), this, "breakfast", getString(R.string.meal_breakfast), R.drawable.icon_full_breakfast, getResources().getColor(R.color.accord_orange_1), getResources().getColor(R.color.accord_orange_1_h), this);
        MealGroup lunchGroup = (MealGroup) view.findViewById(R.id.meal_lunch);
        lunchGroup.setData(diaryEntry.entry_data.lunch, currentDate.toLocalDate(), this, "lunch", getString(R.string.meal_lunch), R.drawable.icon_full_lunch, getResources().getColor(R.color.accord_orange_2), getResources().getColor(R.color.accord_orange_2_h), this);
        MealGroup dinnerGroup = (MealGroup) view.findViewById(R.id.meal_dinner);
        dinnerGroup.setData(diaryEntry.entry_data.dinner, currentDate.toLocalDate(), this, "dinner", getString(R.string.meal_dinner), R.drawable.icon_full_dinner, getResources().getColor(R.color.accord_orange_3), getResources().getColor(R.color.accord_orange_3_h), this);
        MealGroup snackGroup = (MealGroup) view.findViewById(R.id.meal_snack);
        snackGroup.setData(diaryEntry.entry_data.snack, currentDate.toLocalDate(), this, "snack", getString(R.string.meal_snack), R.drawable.icon_full_snack, getResources().getColor(R.color.accord_orange_4), getResources().getColor(R.color.accord_orange_4_h), this);
        MealGroup sweetsGroup = (MealGroup) view.findViewById(R.id.meal_sweets);
        sweetsGroup.setData(diaryEntry.entry_data.sin, currentDate.toLocalDate(), this, "sin", getString(R.string.meal_sweets), R.drawable.icon_full_sweets, getResources().getColor(R.color.accord_orange_5), getResources().getColor(R.color.accord_orange_5_h), this);
    }


    /**
     * Does nothing before the view exists. DecimalFormat "#" prints whole numbers and rounds half
     * to even, so a quota of 12.5 shows "12" and 13.5 shows "14".
     */
    public void buildPoints(DiaryEntry diaryEntry) {

        if(view!=null) {
            PointBoxes pointBoxes = (PointBoxes) view.findViewById(R.id.pointBoxes);
            pointBoxes.setContent(diaryEntry.points, currentDate);
            DecimalFormat myformat = new DecimalFormat("#");
            ((TextView) view.findViewById(R.id.points_quota_today)).setText(myformat.format(diaryEntry.points.quota));
            ((TextView) view.findViewById(R.id.points_used_food)).setText(myformat.format(diaryEntry.points.used_food));
            ((TextView) view.findViewById(R.id.points_earned_activities)).setText(myformat.format(diaryEntry.points.earned_activities));
        }
    }


    /**
     * Redraws in the same order as the cached path, then hides progress and releases the day
     * buttons.
     */
    @Override
    public void callbackDiaryGetSuccess(DiaryEntry diaryEntry) {
        // The screen was left before the day arrived.
        if (getActivity() == null) return;
        buildPoints(diaryEntry);
        buildDiary(diaryEntry);
        BodymassActivity bma = ((BodymassActivity)getActivity());
        if(bma!=null) bma.hideProgress(true);
        tempDateButtonMute = false;
    }


    @Override
    public void callbackDiaryGetError(String errorMessage, boolean exception) {
        // The null-activity check comes first, so a detached fragment neither touches the activity
        // nor shows the dialog.
        if (getActivity() == null) return;
        BodymassActivity bma = ((BodymassActivity)getActivity());
        if(bma!=null) bma.hideProgress(true);
        tempDateButtonMute = false;
        DialogHelper.showInfo(
                this.view.getContext(),
                DialogHelper.buildError(getActivity(), errorMessage)
        );
    }



    private void searchFood(){
        String searchterm = mAutoCompleteSearch.getText().toString();
        if (searchterm != null && !searchterm.equals("")) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mAutoCompleteSearch.getWindowToken(), 0);

            Intent intent = new Intent(getActivity(),SearchActivity.class);
            intent.putExtra(SearchActivity.EXTRA_SEARCHTERM_FOODS,searchterm);
            intent.putExtra(SearchActivity.EXTRA_DIARY_DATE,currentDate.getMillis());
            startActivityForResult(intent, FOOD_SEARCH);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the search, including a cancel, redraws from the cached entry rather
        // than fetching again.
        if(requestCode==FOOD_SEARCH) {
            rebuildView(true);
        } else if(requestCode==PICK_MEAL && data!=null) {
            String mealJson = data.getStringExtra("meal");
            Meal meal = mGson.fromJson(mealJson, Meal.class);
            tempMealGroupRequestingPick.addMeal(meal);
        }
    }

    /**
     * Receive request to pick / add a predefined meal
     * @param mealGroup The group to which the meal should be added
     */
    @Override
    public void requestPickMeal(MealGroup mealGroup) {
        // Remembered so that onActivityResult knows which group gets the picked meal; ACTION_PICK
        // asks MealSettingsActivity to return a choice.
        tempMealGroupRequestingPick = mealGroup;
        Intent intent = new Intent(getActivity(),
                MealSettingsActivity.class);
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, PICK_MEAL);
    }

    @Override
    public void onDiaryEntryChanged(LocalDate date) {
        // A change to another day is ignored; for the shown day only the point totals are redrawn
        // from the cached entry.
        if(currentDate.toLocalDate().equals(date)) {
            buildPoints(
                BodymassModel.getInstance(getActivity()).
                    getDiaryEntry(currentDate.toLocalDate())
                );
        }
    }

    // Private Class Searchbar Adapter
    private class SearchAutoCompleteAdapter
            extends ArrayAdapter<Food>
            implements Filterable {

        /**
         * Replaced on the UI thread when a filtering pass publishes the service result, which may
         * be null; getCount and getItem read this list instead of the ArrayAdapter's own storage.
         */
        private ArrayList<Food> resultList;

        /**
         * The super constructor gets no list; items live only in resultList.
         */
        public SearchAutoCompleteAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
            // No published result yet, or an empty one, counts as zero rows.
            return resultList == null ? 0 : resultList.size();
        }

        @Override
        public Food getItem(int index) {
            return resultList.get(index);
        }

        @Override
        public Filter getFilter() {
            // A new Filter is built on each call. performFiltering runs on the Filter's worker
            // thread, so the blocking service search stays off the UI thread, and publishResults
            // runs on the UI thread.
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    FilterResults filterResults = new FilterResults();
                    // A null constraint, or a null answer from the service, returns results with
                    // count 0.
                    if (charSequence != null) {
                        // Retrieve the autocomplete results.
                        ArrayList<Food> foods = ServiceManager.getInstance(getContext())
                                .searchAutocomplete(charSequence.toString());
                        // Assign the data to the FilterResults
                        if(foods!=null) {
                            filterResults.values = foods;
                            filterResults.count = foods.size();
                        }
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence,
                                              FilterResults filterResults) {
                    // Only a non-empty result replaces the list; otherwise the list is cleared and
                    // the adapter is invalidated.
                    if (filterResults != null && filterResults.count > 0) {
                        resultList = (ArrayList<Food>) filterResults.values;
                        notifyDataSetChanged();
                    }
                    else {
                        resultList = null;
                        notifyDataSetInvalidated();
                    }
                }};
            return filter;
        }
    }

}
