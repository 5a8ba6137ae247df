/*
 * Backs the list of one meal section on a given date: rows for the section's meals come first,
 * followed by rows for its loose foods. Meal rows are MealList views bound to the same date,
 * change handler and meal type. Food rows are inflated item layouts showing a name and points.
 * Food names come from Food objects that the model resolves from the section's food references.
 * The constructor and notifyDataSetChanged both repeat that lookup, so changes to the section show
 * after a notify.
 */
package de.gardavia.android.app.view.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.gardavia.android.app.R;
import de.gardavia.android.app.model.BodymassModel;
import de.gardavia.android.app.model.Food;
import de.gardavia.android.app.model.MealSection;

import java.text.DecimalFormat;
import java.util.List;

import org.joda.time.LocalDate;

public class MealGroupListAdapter extends BaseAdapter {

    private Context context;
    private LocalDate date;
    private List<Food> items;
    private int bgColorOdd;
    private int bgColorEven;
    private MealSection mealSection;
    private String mealType;
    private DiaryEntryChangeHandler diaryEntryChangeHandler;

    public MealGroupListAdapter(Context context, LocalDate date, DiaryEntryChangeHandler diaryEntryChangeHandler, MealSection mealSection, String mealType, int bgColorOdd, int bgColorEven) {
        this.context = context;
        this.date = date;
        this.diaryEntryChangeHandler = diaryEntryChangeHandler;
        this.mealSection = mealSection;
        this.mealType = mealType;

        // getView reads a food row's name from items and its points from mealSection.foods at the
        // same index, so the two are read as parallel lists.
        this.items = BodymassModel.getInstance(context).getDiaryEntry(date).getFoodsByReference(mealSection.foods);
        this.bgColorOdd = bgColorOdd;
        this.bgColorEven = bgColorEven;
    }

    public int getCount() {
        // Meals and foods share one index space: for example, 2 meals and 3 foods give 5 rows,
        // with positions 0-1 as meals and 2-4 as foods.
        return items.size() + mealSection.meals.size();
    }

    public Object getItem(int position) {
        if (position >= 0 && position < mealSection.meals.size()) {
            return mealSection.meals.get(position);
        } else if (position >= mealSection.meals.size() && position < mealSection.meals.size() + items.size()) {
            // With 2 meals, position 3 maps to food reference 1; positions outside both ranges
            // fall through to null.
            return mealSection.foods.get(position - mealSection.meals.size());
        }

        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        if (position >= 0 && position < mealSection.meals.size()) {
            // Only one view type is declared, so a recycled view may be of the other row kind; it
            // is replaced rather than cast.
            if (convertView == null || !MealList.class.isInstance(convertView)) {
                convertView = new MealList(context);
            }
            ((MealList)convertView).setData(mealSection.meals.get(position), this.diaryEntryChangeHandler, this.mealType, this.date, bgColorEven, bgColorOdd);
            ((MealList)convertView).setOriBackGroundColor(bgColorEven);
            // Rows built after MealGroup.setData hand their deletion requests to the group too.
            ((MealList)convertView).setRequestDeletionListener((MealList.RequestDeletionListener) parent.getParent().getParent());
        } else if (position >= mealSection.meals.size() && position < mealSection.meals.size() + items.size()) {

            if (convertView == null || !CheckableRelativeLayout.class.isInstance(convertView)) {
                convertView = mInflater.inflate(R.layout.listitem_meal_food, null);
            }

            // Parity counts over the whole list, meals included: with 2 meals, the first food
            // (position 2) gets bgColorOdd and the second gets bgColorEven.
            convertView.setBackgroundColor((position % 2 > 0) ? bgColorEven : bgColorOdd);
            ((CheckableRelativeLayout)convertView).setOriBackGroundColor((position % 2 > 0) ? bgColorEven : bgColorOdd);

            TextView foodNameLabel = (TextView) convertView.findViewById(R.id.foodLabel);
            foodNameLabel.setText(this.items.get(position - mealSection.meals.size()).name);

            TextView pointLabel = (TextView) convertView.findViewById(R.id.pointLabel);
            DecimalFormat myformat = new DecimalFormat ("#");
            pointLabel.setText(myformat.format(this.mealSection.foods.get(position - mealSection.meals.size()).points) + " P");
        }

        return convertView;

    }

    public boolean isEmpty() {
        // Since && binds tighter than ||, this is empty when items is null and the section or its
        // meals are missing, or when the row count is zero or less.
        return this.items == null && (this.mealSection == null || this.mealSection.meals == null) || getCount() <= 0;
    }

    public void notifyDataSetChanged() {
        // Re-resolving before the notify lets foods added to or removed from mealSection.foods
        // show up on the next layout.
        this.items = BodymassModel.getInstance(context).getDiaryEntry(date).getFoodsByReference(this.mealSection.foods);

        super.notifyDataSetChanged();
    }
}
