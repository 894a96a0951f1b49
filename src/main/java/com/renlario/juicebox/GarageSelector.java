/*
 * Collects chargers that stand for distinct garages and shows them in a dialog whose rows are each
 * garage's first car description followed by a final new-garage row. A chosen row is reported
 * through GarageSelectListener as the garage id, the last row as a new garage, and the Cancel
 * button as cancellation. Garages come either from the caller or from loadGarages, which scans
 * every box held by BoxManager.
 */
package com.renlario.juicebox;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.ArrayAdapter;

import com.renlario.juicebox.model.BoxManager;
import com.renlario.juicebox.model.CarProfile;
import com.renlario.juicebox.model.Charger;
import com.renlario.ui.ThemedDialogBuilder;

import java.util.ArrayList;

public class GarageSelector
implements UnitCollection {

	/**
	 * The click handler maps a row position straight into garages, so garageNames must hold one
	 * entry per garage in the same order, followed by the new-garage entry.
	 */
	private ArrayList<Charger> garages;
	private ArrayList<String> garageNames = new ArrayList<String>();
	private GarageSelectListener listener;
	private final Context context;
	
	public GarageSelector(Context ctx, ArrayList<Charger> acc, GarageSelectListener listener) {
		this.context = ctx;
		this.garages = acc;
		this.listener = listener;		

		for(Charger c : acc){
			if (c.getCurrentUser().getCars().size() > 0){
				garageNames.add(((CarProfile) c.getCurrentUser().getCars().get(0)).getDescription());
			}
		}
		// The new-garage row always sits at index garages.size(), which the click handler tests
		// for.
		garageNames.add(ctx.getString(R.string.new_garage_text));
		
	}
	
	
	
	/**
	 * Keeps boxes whose current user has at least one car and a non-null garage id not already
	 * collected, so each garage appears once. When c has an id, user and garage id, boxes sharing
	 * c's id or c's garage id are also dropped: with boxes A(g1), B(g1), C(g2) and c = A, only C
	 * is returned.
	 */
	public static ArrayList<Charger> loadGarages(Charger c){
		ArrayList<Charger> results = new ArrayList<Charger>();
		BoxManager mgr = JuiceBoxApp.getBoxes();
		int total = mgr.getBoxCount();
		
		for(int i = 0;i < total; i++){
			Charger tempC = mgr.getBox(i);			
			if(c == null || c.getId() == null || c.getCurrentUser() == null || c.getCurrentUser().getGarageId() == null){
				if(tempC.getCurrentUser() != null && 
						((tempC.getCurrentUser().getCars() != null && tempC.getCurrentUser().getCars().size() != 0))
						&& !containsServerValue(tempC.getCurrentUser().getGarageId(), results)){
					results.add(tempC);
				}
			}else{
				if(tempC.getCurrentUser() != null && (!c.getId().equals(tempC.getId()) &&
						!c.getCurrentUser().getGarageId().equals(tempC.getCurrentUser().getGarageId()) &&
						!containsServerValue(tempC.getCurrentUser().getGarageId(), results))
						&& (tempC.getCurrentUser().getCars() != null && tempC.getCurrentUser().getCars().size() != 0)){
					results.add(tempC);
				}
			}
			
		}
		return results;
	}
	
	public GarageSelector(Context ctx, GarageSelectListener listener) {
		this.context = ctx;
		this.garages = loadGarages(null);
		this.listener = listener;
		
		for(Charger c : garages){
			if (c.getCurrentUser().getCars().size() > 0){
				garageNames.add(((CarProfile) c.getCurrentUser().getCars().get(0)).getDescription());
			}
		}
		garageNames.add(ctx.getString(R.string.new_garage_text));  
	}


	
	
	@Override
	public ArrayList<Charger> getUnits() {
		// Rebuilds the list from BoxManager on each call rather than returning the garages shown
		// in the dialog.
		return loadGarages(null);				 
	}

	private static boolean containsServerValue(String key, ArrayList<Charger> c){
		// A null key counts as already present, which makes loadGarages skip boxes without a
		// garage id.
		if( key == null) return true;
		for(Charger temp: c){
			if(key.equals(temp.getCurrentUser().getGarageId())){
				return true;
			}
		}
		return false;
	}

	public void showGarageDialog(Context context) {
		final AlertDialog.Builder builder = new ThemedDialogBuilder(context);
		builder.setTitle(R.string.change_garage_dialog_title);        	
		// Not cancelable, so back and outside taps do nothing; only Cancel or picking a row closes
		// the dialog.
		builder.setCancelable(false);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, garageNames);

		builder.setNegativeButton(android.R.string.cancel, new OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				listener.onCancelled();
				dialog.dismiss();
			}
		});

		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
					// With two garages, rows 0 and 1 map to garages and row 2 is the new-garage
					// entry.
					if (which == garages.size()){
						listener.onNewGarage();
						
					} else {
						listener.onGarageSelected(garages.get(which).getCurrentUser().getGarageId());
					}
					dialog.dismiss();
			}
		});

		builder.setOnCancelListener(new Dialog.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onCancelled();
				dialog.dismiss();
			}
		});

		builder.show();
	}
	
	public interface GarageSelectListener {
		void onCancelled();
		void onGarageSelected(String garageServerValue);
		void onNewGarage();
	}

}
