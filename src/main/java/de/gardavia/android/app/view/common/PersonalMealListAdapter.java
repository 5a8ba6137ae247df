/*
 * Feeds a meal's foods to a list: the FoodReference list is resolved to Food objects through
 * BodymassModel's personal meals, names come from the resolved Food and points from the reference
 * at the same position, so both lists must stay aligned by index. Callers change the reference
 * list and then call notifyDataSetChanged, which resolves it again.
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

public class PersonalMealListAdapter extends BaseAdapter {

	private int bgColorEven;
	private int bgColorOdd;
	private List<Food> items;
	private List<FoodReference> itemReferences;
	private Context context;
	
	public PersonalMealListAdapter(Context context, List<FoodReference> items, int bgColorOdd, int bgColorEven) {
		this.context = context;
		this.items = BodymassModel.getInstance(context).getPersonalMeals().getFoodsByReference(items);
		this.itemReferences = items;
		this.bgColorOdd = bgColorOdd;
		this.bgColorEven = bgColorEven;
	}
	
	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (v == null) {
            v = mInflater.inflate(R.layout.listitem_grouped_meal_food, null);
        }

        // Rows alternate colours by position: position 3 gives 3 % 2 = 1 and uses bgColorEven,
        // position 2 uses bgColorOdd. The cast requires the inflated row's root to be a
        // CheckableRelativeLayout.
        v.setBackgroundColor(position%2>0?bgColorEven:bgColorOdd);
        ((CheckableRelativeLayout) v).setOriBackGroundColor(position%2>0?bgColorEven:bgColorOdd);
        
        TextView foodNameLabel = (TextView) v.findViewById(R.id.foodLabel);
        foodNameLabel.setText(items.get(position).name);
        
        TextView pointLabel = (TextView) v.findViewById(R.id.pointLabel);
        // The "#" pattern drops decimals with half-even rounding, so 12.5 shows as "12 P" and 13.5
        // as "14 P".
        DecimalFormat myformat = new DecimalFormat( "#");
        pointLabel.setText(myformat.format((itemReferences.get(position).points))+" P");
        
		return v;
	}
	
	@Override
    public boolean isEmpty() {
        // Also covers a null result from getFoodsByReference.
        return items == null || items.size() <= 0;
    }
	
	@Override
	public void notifyDataSetChanged(){
		this.items = BodymassModel.getInstance(context).getPersonalMeals().getFoodsByReference(itemReferences);
		super.notifyDataSetChanged();
	}
}
