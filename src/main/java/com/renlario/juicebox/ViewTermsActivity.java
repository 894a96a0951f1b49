/*
 * Shows the terms layout, opens the app's support page through the app object, and finishes
 * immediately.
 */
package com.renlario.juicebox;

import android.os.Bundle;

public class ViewTermsActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tos);

        JuiceBoxApp.getInstance().openSupportPage(this);

        finish();
    }
}
