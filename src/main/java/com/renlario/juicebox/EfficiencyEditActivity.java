/*
 * Shows the current user's charging efficiency, as a locale-formatted percentage, as the hint of
 * the efficiency field.
 */
package com.renlario.juicebox;

import android.widget.EditText;

import com.renlario.juicebox.model.Charger;

import java.text.NumberFormat;

public class EfficiencyEditActivity extends BaseActivity {
    protected Charger box;

    protected EditText efficiencyField;

    protected void updateHint() {
        if ((box.getCurrentUser() != null) && (efficiencyField != null)) {
            // For example, efficiency 0.85 gives a hint of 85 in the locale's number format.
            double percent = box.getCurrentUser().efficiency * 100.0;
            NumberFormat format = NumberFormat.getNumberInstance();
            efficiencyField.setHint(format.format(percent));
        }
    }

}
