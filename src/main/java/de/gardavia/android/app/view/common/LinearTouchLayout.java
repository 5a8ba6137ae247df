package de.gardavia.android.app.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout that hands taps and long presses on itself to its handlers.
 */
public class LinearTouchLayout extends LinearLayout {
	public interface LinearClickHandler {
		void onLinearLayoutClickCallback(View view);
	}

	public interface LinearLongClickHandler {
		void onLinearLayoutLongClickCallback(View view);
	}

	public LinearTouchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setClickListener(final LinearClickHandler handler) {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.onLinearLayoutClickCallback(v);
			}
		});
	}

	public void setLongClickListener(final LinearLongClickHandler handler) {
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				handler.onLinearLayoutLongClickCallback(v);
				return true;
			}
		});
	}
}
