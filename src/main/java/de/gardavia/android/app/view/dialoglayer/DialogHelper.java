package de.gardavia.android.app.view.dialoglayer;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import de.gardavia.android.app.R;

public class DialogHelper {
	/**
	 * Shows the text in a dialog with an OK button that closes it.
	 */
	public static void showInfo(Context context, String text) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_info);
		((TextView) dialog.findViewById(R.id.dialog_text)).setText(text);
		dialog.findViewById(R.id.dialog_button_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * The text to show for a service error: the service's message, or the general one when it
	 * gave none.
	 */
	public static String buildError(Context context, String errorMessage) {
		if (errorMessage == null || errorMessage.isEmpty()) {
			return context.getString(R.string.error_general_service);
		}
		return errorMessage;
	}
}
