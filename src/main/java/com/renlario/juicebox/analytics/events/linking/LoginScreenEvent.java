/*
 * Records that the login screen was opened, using a fixed action and label in the account
 * category.
 */
package com.renlario.juicebox.analytics.events.linking;

public class LoginScreenEvent extends LinkDashboardEvent
{
    @Override
    protected String getAction()
    {
        return "Android_init_login";
    }

    @Override
    protected String getLabel()
    {
        return "On login screen";
    }
}
