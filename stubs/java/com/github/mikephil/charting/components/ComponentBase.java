// Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.components.ComponentBase: whether a chart
// part (axis, legend) is drawn.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
