/*
 * View contract for the units screen. It is typed to the units presenter and adds nothing to the
 * loading view base.
 */
package com.renlario.juicebox.app_settings;

import com.renlario.juicebox.LoadingView;

interface UnitsViewContract extends LoadingView<UnitsPresenterContract>
{

}
