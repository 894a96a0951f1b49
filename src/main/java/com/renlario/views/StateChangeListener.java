package com.renlario.views;

/**
 * State change listener for the segment control
 */
public interface StateChangeListener {
    /**
     * Called only when a tap changes the selection, never from setCurrentState.
     */
    void onLeftSelected();
    void onRightSelected();
    void onCentralSelected();
}
