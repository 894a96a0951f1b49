/*
 * Adds one unit-specific action, choosing metric or imperial, to the base presenter contract.
 */
package com.renlario.juicebox.app_settings;

import com.renlario.juicebox.BasePresenter;

interface UnitsPresenterContract extends BasePresenter
{
    void setMetric(boolean metric);
}
