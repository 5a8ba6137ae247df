/*
 * Shows the user's personal meals fetched from the server and, when started with ACTION_PICK,
 * returns one chosen meal to the caller. onCreate detects pick mode, builds the Gson used to
 * serialize the pick, starts the asynchronous fetch and shows the progress indicator. The fetch
 * callbacks hide the progress and either fill the meal list, passing pickMode and this activity as
 * pick listener, or show a dialog. When the list reports a pick, the meal is written as JSON into
 * the launching intent and returned with RESULT_OK.
 */
package de.gardavia.android.app.view.settings;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.gardavia.android.app.R;
import de.gardavia.android.app.model.Meal;
import de.gardavia.android.app.model.PersonalMeals;
import de.gardavia.android.app.service.IPersonalMealsGetCallback;
import de.gardavia.android.app.service.ServiceManager;
import de.gardavia.android.app.view.ProgressActivity;
import de.gardavia.android.app.view.common.PersonalMealList;
import de.gardavia.android.app.view.common.PersonalMealsList;
import de.gardavia.android.app.view.dialoglayer.DialogHelper;

import org.joda.time.DateTime;

public class MealSettingsActivity extends ProgressActivity implements IPersonalMealsGetCallback, PersonalMealList.PickListener {

    /**
     * Set only in onCreate, when the launching intent's action is ACTION_PICK, and forwarded to
     * the meal list through setData.
     */
    private boolean pickMode = false;
    /**
     * Null unless in pick mode; only onPersonalMealPicked uses it, to serialize the chosen meal.
     */
    private Gson mGson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_meal_settings);
        // Assigns the inherited loading view from this layout before showProgress(true) runs at
        // the end of onCreate.
        mBodymassLoading = findViewById(R.id.bodymass_loading);

        Intent requestIntent = getIntent();
        String action = requestIntent.getAction();
        // The null check comes first because getAction returns null for an intent started without
        // an action; any other action leaves the screen in plain browsing mode.
        if (action != null && action.equals(Intent.ACTION_PICK)) {
            pickMode = true;
            // We need a proper json/gson initialization to pass the picked
            // meal back when in pick mode. So initialize it here.
            mGson = new GsonBuilder()
                    .registerTypeAdapter(DateTime.class, new ServiceManager.DateTimeTypeConverter())
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                    .create();
            setTitle(getResources().getString(R.string.title_meal_pick));
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);

            ImageView homeAction = (ImageView) findViewById(android.R.id.home);
            // The cast expects the home view to be an ImageView; the padding is 10 px left and 20
            // px right.
            homeAction.setPadding(10, 0, 20, 0);
        }

        // get the meal data from the server
        ServiceManager.getInstance(this).getUserMeals(this, this);
        // Shown after the request is started; each of the three callbacks hides it again.
        showProgress(true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up acts like back, so in pick mode the caller gets the default RESULT_CANCELED
                // and no meal.
                onBackPressed();
                retval = true;
                break;

            default:
                retval = super.onOptionsItemSelected(item);
        }
        return retval;
    }

    @Override
    public void callbackPersonalMealsGetSuccess(PersonalMeals personalMeals) {
        hideProgress(true);

        PersonalMealsList personalMealsList = (PersonalMealsList) findViewById(R.id.persona_meals);
        // Passing this as the listener routes a pick back into onPersonalMealPicked.
        personalMealsList.setData(personalMeals, pickMode, this);
    }

    @Override
    public void callbackPersonalMealsGetError(String message, boolean exception) {
        hideProgress(true);

        DialogHelper.showInfo(this,
                DialogHelper.buildError(this, message));
    }

    @Override
    public void callbackNoNetwork() {
        hideProgress(true);

        DialogHelper.showInfo(this,
                getString(R.string.error_general_network));
    }

    @Override
    public void onPersonalMealPicked(Meal meal) {
        // The launching intent is reused as the result, so it keeps its action and extras; the
        // meal goes under the key "meal", with DateTime fields written by the registered
        // converter.
        Intent intent = getIntent();
        intent.putExtra("meal", mGson.toJson(meal));

        setResult(RESULT_OK, intent);
        finish();
    }
}
