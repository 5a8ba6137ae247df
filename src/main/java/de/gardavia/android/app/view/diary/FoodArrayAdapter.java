/*
 * Builds list rows for foods: each row shows the name, points per portion, an amount field, a size
 * spinner with the portion or the pack unit, the calculated points and a meal spinner. Rows are
 * recycled through a ViewHolderFoods kept as the row's tag. The holder's food field tells whether
 * a reused row now shows another food, and only then are the amount, size choices and meal
 * preselection reset. Pressing Done in the amount field, or changing the size, recomputes the
 * calculated points in updatePoints.
 */
package de.gardavia.android.app.view.diary;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.gardavia.android.app.R;
import de.gardavia.android.app.model.Food;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Adapter used to display foods
 */
public class FoodArrayAdapter extends ArrayAdapter<Food>{


    private int layoutResourceId;
    private Context context;
    /**
     * The same list is handed to the super constructor; getView reads the row's food from it by
     * position.
     */
    private ArrayList<Food> data = null;


    public FoodArrayAdapter(Context context, int layoutResourceId, ArrayList<Food> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolderFoods holder = null;

        //init the views and viewholder
        final Food food = data.get(position);

        if(row == null)
        {
            // The context must be an Activity, because its layout inflater is taken through this
            // cast.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolderFoods();
            holder.foodRowTop = (RelativeLayout)row.findViewById(R.id.food_row_top);
            holder.text = (TextView)row.findViewById(R.id.text);
            holder.foodRowPoints = (TextView)row.findViewById(R.id.food_row_points);
            holder.foodRowAmountEdittext = (EditText)row.findViewById(R.id.food_row_amount_edittext);
            holder.foodRowSizeSpinner = (Spinner)row.findViewById(R.id.food_row_size_spinner);
            holder.foodRowCalculatedPoints = (TextView)row.findViewById(R.id.food_row_calculated_points);
            holder.foodRowSpinnerMeal = (Spinner)row.findViewById(R.id.food_row_spinner_meal);

            //Day part Spinner
            List<String> meals = new ArrayList<>();
            meals.add(context.getString(R.string.meal_breakfast));
            meals.add(context.getString(R.string.meal_lunch));
            meals.add(context.getString(R.string.meal_dinner));
            meals.add(context.getString(R.string.meal_snack));
            meals.add(context.getString(R.string.meal_sweets));
            ArrayAdapter<String> mealAdapter = new ArrayAdapter<String>(this.context,
                    android.R.layout.simple_spinner_item, meals);
            mealAdapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);
            holder.foodRowSpinnerMeal.setAdapter(mealAdapter);

            holder.foodRowBtnAdd = (Button)row.findViewById(R.id.food_row_btn_add);


            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolderFoods)row.getTag();
        }

        //fill row with content
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            holder.foodRowTop.setBackgroundDrawable(
                    (position%2 == 0)
                            ? context.getResources().getDrawable(R.drawable.row_food_bg_silver)
                            : context.getResources().getDrawable(R.drawable.row_food_bg_cloud));
        }
        else {
            holder.foodRowTop.setBackground(
                    (position%2 == 0)
                            ? context.getResources().getDrawable(R.drawable.row_food_bg_silver)
                            : context.getResources().getDrawable(R.drawable.row_food_bg_cloud));
        }
        holder.text.setText(food.name);
        // points_pp is rounded to whole points, so 2.5 shows "3 P".
        holder.foodRowPoints.setText(Integer.toString(Math.round(food.points_pp))+" P");

        // Reset when the row shows another food, so that a reused row does not carry another
        // food's amount, size or meal, while a re-bind of the same food keeps what was entered.
        final boolean otherFood = holder.food != food;
        holder.food = food;
        if (otherFood) {
            holder.foodRowAmountEdittext.setText("1");
        }
        // A final copy for the listeners; they are replaced on every bind, so they always refer to
        // the row's current food.
        final ViewHolderFoods rowHolder = holder;
        holder.foodRowAmountEdittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                // Only the Done action is handled. Text that fails to parse keeps amount 0, and it
                // is reset to "1" like any value below 1 (0.5 becomes "1"). Returning false lets
                // the default action still run.
                if(actionId == EditorInfo.IME_ACTION_DONE) {

                    float amount = 0f;
                    try {
                        amount = Float.parseFloat(view.getText().toString());
                    } catch (Exception e) {
                    }
                    if(amount<1) {
                        view.setText("1");
                    }
                    updatePoints(food,rowHolder);

                    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                }
                return false;
            }
        });

        // Changing the size recomputes the calculated points for the current food.
        holder.foodRowSizeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> arg0, android.view.View arg1,
                                       int arg2, long arg3) {
                updatePoints(food,rowHolder);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        if (otherFood) {
            List<String> list = new ArrayList<String>();
            // The first entry joins the portion with the pack amount and unit, so portion "1
            // slice", 30 and "g" give "1 slice (30g)". The second entry is the bare unit, which
            // updatePoints compares against.
            list.add(food.portion+" ("+food.pack_amount+food.pack_unit+")");
            list.add(food.pack_unit);
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this.context,
                    android.R.layout.simple_spinner_item, list);
            dataAdapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);
            holder.foodRowSizeSpinner.setAdapter(dataAdapter);
            // A new adapter is set for each new food, so the selection starts at the portion.
            holder.foodRowSizeSpinner.setSelection(0); //portion by default
        }
        holder.foodRowSizeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> arg0, android.view.View arg1,
                                       int arg2, long arg3) {
                updatePoints(food,rowHolder);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        //preselect time of day, unless a re-bind of the same food keeps the choice
        if (otherFood) {
            // Before 11 preselects breakfast, 11 to 15 lunch, and 16 or later dinner; snack and
            // sweets are never preselected. At 14:30 the hour is 14, giving lunch.
            DateTime now = DateTime.now();
            int hour = now.getHourOfDay();
            if (hour < 11) {
                holder.foodRowSpinnerMeal.setSelection(0);
            } else if (hour >= 11 && hour < 16) {
                holder.foodRowSpinnerMeal.setSelection(1);
            } else if (hour >= 16) {
                holder.foodRowSpinnerMeal.setSelection(2);
            }
        }

        return row;
    }


    /**
     * An unparsable amount counts as 1 and the field is reset. Unlike the Done handler, amounts
     * below 1 are kept here. With the pack unit selected, points are per 100 units: 250 points and
     * amount 150 give 375. Otherwise points are per portion: 3.5 times 2 gives 7. Both results are
     * rounded.
     */
    private void updatePoints(Food food, ViewHolderFoods holder) {

        float amount = 1;
        try {
            amount = Float.parseFloat(holder.foodRowAmountEdittext.getText().toString());
        } catch (Exception e) {
            amount = 1;
            holder.foodRowAmountEdittext.setText("1");
        }

        String size = (String) holder.foodRowSizeSpinner.getSelectedItem();
        int points = 0;
        if(size.equals(food.pack_unit)) {
            points = Math.round(food.points / 100f * amount);
        } else {
            points = Math.round(food.points_pp * amount);
        }
        holder.foodRowCalculatedPoints.setText(Integer.toString(points)+" P");

    }


    /**
     * food records the food the row was last bound to; getView compares it by reference to decide
     * whether to reset the row.
     */
    static class ViewHolderFoods
    {
        public Food food;
        public RelativeLayout foodRowTop;
        public TextView text;
        public TextView foodRowPoints;
        public EditText foodRowAmountEdittext;
        public Spinner foodRowSizeSpinner;
        public TextView foodRowCalculatedPoints;
        public Spinner foodRowSpinnerMeal;
        public Button foodRowBtnAdd;
    }

}
