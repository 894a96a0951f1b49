/*
 * Lets the user mark a charger as three-phase or single-phase power and writes the choice onto the
 * charger's current-user Device. The box is found through the "box.id" extra. If its Device is not
 * loaded yet, it is fetched behind a loading overlay, and a failure offers a retry or a return to
 * the unit list. The list has two rows, three-phase at position 0 and single-phase at position 1.
 * The adapter's selectedPosition is the only record of the choice until confirm copies it into
 * is3PhasePower and navigates up to UnitListActivity.
 */
package com.renlario.juicebox.wifiSetup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.core.app.NavUtils;

import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.R;
import com.renlario.juicebox.UnitListActivity;
import com.renlario.juicebox.binding.SelectPhaseBinding;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.Device;
import com.renlario.juicebox.util.TaskResult;
import com.renlario.ui.ThemedDialogBuilder;

public class SelectPhaseActivity extends AddBoxActivity
{
	private SelectPhaseBinding binding;
	/**
	 * Array adapter that draws one of two indicator images on each row, depending on whether the
	 * row index equals selectedPosition.
	 */
	class PhaseListAdapter extends ArrayAdapter<String>
	{

		/**
		 * Defaults to 1, the single-phase row, until a loaded Device or a tap changes it.
		 */
		private int selectedPosition = 1;

		public PhaseListAdapter(final Context context, final int resource, final int textViewResourceId, final String[] objects)
		{
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent)
		{
			// The base row is reused so its label comes from the string array, and only the
			// indicator image is swapped.
			final View v = super.getView(position, convertView, parent);
			final ImageView image = (ImageView) v.findViewById(R.id.selection_indicator);
			if (selectedPosition == position)
			{
				image.setImageResource(2131230938);
			}
			else
			{
				image.setImageResource(2131230941);
			}

			return v;
		}

		/**
		 * Changing the position does not redraw the list, so callers must follow this with
		 * notifyDataSetChanged.
		 */
		public void setSelectedPosition(final int selectedPosition)
		{
			this.selectedPosition = selectedPosition;
		}
	}

	private PhaseListAdapter phaseAdapter;
	private Charger box;

	private void hideLoadingIndicator()
	{
		binding.loadingScreen.getRoot().setVisibility(View.GONE);
		binding.confirmBtn.setVisibility(View.VISIBLE);
	}

	private void returnToUnitList()
	{
		Intent intent = new Intent(SelectPhaseActivity.this, UnitListActivity.class);
		// Clearing the top reuses an existing UnitListActivity instead of stacking a new one above
		// this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		NavUtils.navigateUpTo(this, intent);
	}

	private void loadBoxInfo()
	{
		showLoadingIndicator();
		box.fetchInfo(new TaskResult.ResultCallback<Device>()
		{
			@Override
			public void onComplete(final TaskResult<Device> result)
			{
				// The overlay is hidden on both outcomes, so the confirm button returns even when
				// the error dialog appears.
				hideLoadingIndicator();
				if (result.getException() != null)
				{
					showErrorDialog(result.getException().getLocalizedMessage(), R.string.cant_load_box_info_alert);
				}
				else
				{
					updatePhaseSelection(result.getValue());
				}

			}
		});
	}

	private void showLoadingIndicator()
	{
		binding.loadingScreen.getRoot().setVisibility(View.VISIBLE);
		// INVISIBLE keeps the confirm button's layout space, so the screen does not shift when
		// loading ends.
		binding.confirmBtn.setVisibility(View.INVISIBLE);
	}

	public void openUnitList()
	{
		if (box != null)
		{
			// Without a loaded Device the choice is dropped and the screen just returns to the
			// unit list. For example, position 0 sets is3PhasePower to true, and position 1 sets
			// it to false.
			if (box.getCurrentUser() != null)
			{
				Device device = box.getCurrentUser();
				device.is3PhasePower = phaseAdapter.selectedPosition == 0;
				box.setInfo(device);
			}
		}
		returnToUnitList();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		binding = SelectPhaseBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		final String boxId = getIntent().getStringExtra("box.id");

		box = JuiceBoxApp.getBoxes().findBox(boxId);
		if (box == null)
		{
			finish();
			return;
		}
		phaseAdapter = new PhaseListAdapter(this, R.layout.phase_list_item, R.id.phase_description, new String[]{getString(R.string.three_phase_label)
																																																					, getString(R.string.one_phase_label)});
		phaseAdapter.setSelectedPosition(1);
		binding.phaseSelector.setAdapter(phaseAdapter);

		binding.confirmBtn.setOnClickListener((view) -> openUnitList());

		binding.phaseSelector.setOnItemClickListener((parent, view, position, id) -> {
			phaseAdapter.setSelectedPosition(position);
			phaseAdapter.notifyDataSetChanged();
		});
		// If the current user is not loaded yet, it is fetched first. The selection then follows
		// its is3PhasePower.
		if (box.getCurrentUser() == null)
		{
			loadBoxInfo();
		}
		else
		{
			updatePhaseSelection(box.getCurrentUser());
		}
	}

	private void updatePhaseSelection(final Device currentUser)
	{
		if (currentUser.is3PhasePower)
		{
			phaseAdapter.setSelectedPosition(0);
		}
		else
		{
			phaseAdapter.setSelectedPosition(1);
		}
		phaseAdapter.notifyDataSetChanged();
	}

	private void showErrorDialog(String message, int titleResId)
	{
		AlertDialog.Builder builder = new ThemedDialogBuilder(this);
		builder.setTitle(titleResId);
		// The dialog cannot be dismissed with back or an outside touch. The user must pick retry,
		// which reloads, or cancel, which returns to the unit list.
		AlertDialog dialog = builder.setMessage(message)
													.setCancelable(false)
													.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
													{
														@Override
														public void onClick(final DialogInterface dialogInterface, final int i)
														{
															returnToUnitList();
														}
													})
													.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
													{
														@Override
														public void onClick(DialogInterface dialogInterface, int i)
														{
															loadBoxInfo();
														}
													})
													.create();

		try
		{
			dialog.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
