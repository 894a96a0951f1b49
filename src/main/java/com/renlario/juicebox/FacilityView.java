/*
 * Contract for a view tied to facilities: it exposes its Android view, reports which facilities it
 * covers, and takes alpha, charger, device and status updates. It also takes a listener to report
 * selections to.
 */
package com.renlario.juicebox;

import android.view.View;

import com.renlario.juicebox.model.BoxStatus;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.Device;

public interface FacilityView
{
    public View getView();

    public Facility getFacility();

    public boolean hasFacility(Facility facility);

    public void setVisibility(float alpha);

    public void setJuiceBox(Charger unit);

    public void setJuiceBoxInfo(Device info);

    public void setJuiceBoxState(BoxStatus state);

    public void setManager(FacilityListener manager);
}
