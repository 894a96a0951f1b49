/*
 * Shows the selected car's label inside a given root view and opens a CarChooserDialog when the
 * label or its container is tapped. bindCar fills the label and attaches the click handlers. The
 * change listener set here is passed on to each dialog.
 */
package com.renlario.juicebox.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.renlario.juicebox.R;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.Device;

public class CarSelectionView {
    private Activity activity;
    private View rootView;
    private TextView currentCarText;
    private Runnable onCarChangedListener;

    public CarSelectionView(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        currentCarText = rootView.findViewById(R.id.current_car);
    }

    private void showCarChooser(Device carManager, Charger box) {
        CarChooserDialog dialog = new CarChooserDialog(activity, box, carManager);
        dialog.setOnChangedListener(onCarChangedListener);
        dialog.showDialog();
    }

    public void bindCar(Device carManager, Charger box) {
        // If there is no label, the previous text is kept.
        if (carManager.getSelectedCarLabel() != null)
            currentCarText.setText(carManager.getSelectedCarLabel());

        // Without a charger the label is still shown, but no click handlers are attached, so the
        // chooser cannot be opened.
        if (box == null) return;

        View carContainer = rootView.findViewById(R.id.car_container);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showCarChooser reads onCarChangedListener when the tap happens, so a listener
                // set after bindCar still takes effect.
                showCarChooser(carManager, box);
            }
        };

        currentCarText.setOnClickListener(listener);
        carContainer.setOnClickListener(listener);
    }

    public void setCarContainerVisibility(int value) {
        rootView.findViewById(R.id.car_container).setVisibility(value);
    }

    public void setOnCarChangedListener(Runnable onCarChangedListener) {
        this.onCarChangedListener = onCarChangedListener;
    }
}
