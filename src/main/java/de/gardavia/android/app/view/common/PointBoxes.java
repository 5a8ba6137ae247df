/*
 * Shows two point summaries side by side. The constructor inflates the component_pointboxes layout
 * into this view, and setContent fills its two headlines with whole numbers from Points and its
 * two texts with HTML-formatted resource strings that carry a date.
 */
package de.gardavia.android.app.view.common;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.gardavia.android.app.R;
import de.gardavia.android.app.model.Points;

import java.text.DecimalFormat;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class PointBoxes  extends RelativeLayout {

	public PointBoxes(Context context, AttributeSet attrs) {
		super(context, attrs);	
		inflate(context, R.layout.component_pointboxes, this);		
	}
	
	
	public void setContent(Points points, DateTime showDate) {
		
		TextView leftHeadline   = (TextView) findViewById(R.id.leftPointBoxHeadline);
		TextView rightHeadline  = (TextView) findViewById(R.id.rightPointBoxHeadline);
		TextView leftText  		= (TextView) findViewById(R.id.leftPointBoxText);
		TextView rightText  	= (TextView) findViewById(R.id.rightPointBoxText);
		
		// Pattern "#" prints no fraction digits, so 7.6 appears as "8".
		DecimalFormat myformat=new DecimalFormat("#");
		leftHeadline.setText(myformat.format(points.quota_today));
		rightHeadline.setText(myformat.format(points.cheat_points_today));
		// The shown date becomes the localized word for today when it falls on the current day,
		// and day and month as dd.MM. without a year otherwise.
		leftText.setText(Html.fromHtml(String.format(getContext().getString(R.string.points_today),today(showDate)? getContext().getString(R.string.today) : DateTimeFormat.forPattern("dd.MM.").print(showDate))));
		rightText.setText(Html.fromHtml(String.format(getContext().getString(R.string.points_cheat),DateTimeFormat.forPattern("dd.MM.").print(points.cheat_points_valid))));
	}

	/**
	 * Compares only year, month and day with the current time, so any hour of the same day counts
	 * as today.
	 */
	private static boolean today(DateTime dt) {		
		DateTime today = new DateTime();
		return (dt.getYear()==today.getYear() && dt.getMonthOfYear()==today.getMonthOfYear() && dt.getDayOfMonth()==today.getDayOfMonth());
	}

}
