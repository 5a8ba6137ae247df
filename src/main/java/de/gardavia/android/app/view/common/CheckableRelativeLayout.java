package de.gardavia.android.app.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import de.gardavia.android.app.R;

/**
 * A row that can be checked: checked it shows food_selected_bg and its selectChecker box ticked,
 * unchecked its original colour.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {
	private boolean checked;
	private int oriColor;

	public CheckableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOriBackGroundColor(int color) {
		oriColor = color;
		updateCheckedViewState();
	}

	public void setEnableCheckBox(boolean enable) {
		findViewById(R.id.selectChecker).setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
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
		setBackgroundColor(checked ? getResources().getColor(R.color.food_selected_bg) : oriColor);
		((CheckBox) findViewById(R.id.selectChecker)).setChecked(checked);
	}
}
