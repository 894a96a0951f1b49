/*
 * Lets the user pick one of the saved cars for a charger, or the appended "other" row, from a
 * themed list dialog. If there are no saved cars, it opens ChooseCarActivity instead. A pick
 * either submits that car to the charger or disconnects it, and then runs the optional change
 * listener.
 */
package com.renlario.juicebox.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import com.renlario.juicebox.ChooseCarActivity;
import com.renlario.juicebox.R;
import com.renlario.juicebox.model.CarProfile;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.Device;
import com.renlario.ui.ThemedDialogBuilder;

import java.util.List;

public class CarChooserDialog {
    private Runnable onChangedListener;
    private Activity activity;
    private Device carProfile;
    private Charger device;

    public CarChooserDialog(Activity activity, Charger device, Device carProfile) {
        this.activity = activity;
        this.device = device;
        this.carProfile = carProfile;
    }

    public void showDialog() {
        final AlertDialog.Builder builder = new ThemedDialogBuilder(activity);
        builder.setTitle(R.string.box_info_select_car);

        final List<String> list = carProfile.getCarNames();
        // With no saved cars, no dialog is shown: the car selection screen opens for this
        // charger's id.
        if (list == null || list.size() == 0) {
            ChooseCarActivity.start(activity, device.getId());
            return;
        }

        // The extra row goes after every car name; with three names it sits at index 3.
        list.add(activity.getString(R.string.select_other_word));
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, list);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // An index equal to the car count is taken as the appended row and disconnects the
                // charger. Any other index submits the car at that position: with three cars,
                // index 3 disconnects and index 1 submits the second car.
                if (i == carProfile.getCars().size()) {
                    device.disconnect();
                } else {
                    device.submitCommand((CarProfile) carProfile.getCars().get(i));
                }
                dialogInterface.dismiss();
                // Runs after either choice, but not on Cancel.
                if (onChangedListener != null)
                    onChangedListener.run();
            }
        });

        builder.show();
    }

    public void setOnChangedListener(Runnable onChangedListener) {
        this.onChangedListener = onChangedListener;
    }
}
