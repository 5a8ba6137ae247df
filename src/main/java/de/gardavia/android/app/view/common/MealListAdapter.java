/*
 * Adapts the foods of one meal to list rows that show each food's name and points. Names come from
 * Food objects that the model resolves for the date from the reference list. Points come from the
 * references themselves, read at the same position. notifyDataSetChanged repeats the lookup, so
 * edits to the reference list show after a notify.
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
import de.gardavia.android.app.model.FoodReference;

import java.text.DecimalFormat;
import java.util.List;

import org.joda.time.LocalDate;

public class MealListAdapter extends BaseAdapter {

    private Context context;
    private List<FoodReference> itemReferences;
    private LocalDate date;
    private List<Food> items;
    private int bgColorOdd;
    private int bgColorEven;

    public MealListAdapter(Context context, LocalDate date, List<FoodReference> items, int bgColorOdd, int bgColorEven) {
        this.context = context;

        this.date = date;
        this.items = BodymassModel.getInstance(context).getDiaryEntry(date).getFoodsByReference(items);
        // The caller's own list is stored, so changes the caller makes to it are picked up on the
        // next notify.
        this.itemReferences = items;
        this.bgColorOdd = bgColorOdd;
        this.bgColorEven = bgColorEven;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null) {
                // The inflated layout's root must be a CheckableRelativeLayout, as the cast below
                // requires.
                convertView = mInflater.inflate(R.layout.listitem_grouped_meal_food, null);
            }

            // Odd positions get bgColorEven and even ones get bgColorOdd, so position 0 is
            // bgColorOdd.
            convertView.setBackgroundColor((position % 2 > 0) ? bgColorEven : bgColorOdd);
            ((CheckableRelativeLayout)convertView).setOriBackGroundColor((position % 2 > 0) ? bgColorEven : bgColorOdd);

            TextView foodNameLabel = (TextView) convertView.findViewById(R.id.foodLabel);
            foodNameLabel.setText(this.items.get(position).name);

            TextView pointLabel = (TextView) convertView.findViewById(R.id.pointLabel);
            // The pattern "#" prints no fraction digits, so 7.6 points show as "8 P".
            DecimalFormat myformat = new DecimalFormat ("#");
            pointLabel.setText(myformat.format(this.itemReferences.get(position).points) + " P");

        return convertView;

    }

    public boolean isEmpty() {
        // Empty when the resolved list is missing or has no entries.
        return this.items == null || this.items.size() <= 0;
    }

    public void notifyDataSetChanged() {
        this.items = BodymassModel.getInstance(context).getDiaryEntry(date).getFoodsByReference(this.itemReferences);

        super.notifyDataSetChanged();
    }
}
