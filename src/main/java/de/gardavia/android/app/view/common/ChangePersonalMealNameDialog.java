package de.gardavia.android.app.view.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import de.gardavia.android.app.R;

/**
 * Asks for a new name of a personal meal; the listener hears the name and whether it changed.
 */
public class ChangePersonalMealNameDialog extends DialogFragment {
	public interface ChangeNameFinishListener {
		void onChangeNameFinished(String name, boolean changed);
	}

	private ChangeNameFinishListener listener;
	private String oldName;

	public void setData(ChangeNameFinishListener listener, String oldName) {
		this.listener = listener;
		this.oldName = oldName;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.change_personalmeal_name_dialog, null);
		final EditText input = (EditText) view.findViewById(R.id.new_meal_input);
		input.setText(oldName);
		return new AlertDialog.Builder(getActivity())
				.setView(view)
				.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = input.getText().toString();
						listener.onChangeNameFinished(name, !name.isEmpty() && !name.equals(oldName));
					}
				})
				.setNegativeButton(R.string.decline, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onChangeNameFinished(oldName, false);
					}
				})
				.create();
	}
}
