/*
 * Turns an incoming link into a launch of StartActivity and then finishes itself, whether the link
 * arrives at creation or as a new intent to a running instance. The unit id comes from the link's
 * id query parameter, or else from unitID. An id that matches the current box is dropped, so only
 * a different box is passed on as box.id, together with CLEAR_TOP.
 */
package com.renlario.juicebox;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class UriHandlerActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        handleIntent(intent);
    }

    private void handleIntent(Intent intent)
    {
        Uri data = intent.getData();
        String id = null;

        if (data != null)
        {
            id = data.getQueryParameter("id");

            if (id == null)
            {
                id = data.getQueryParameter("unitID");
            }
        }

        // For example, a link with id=abc while abc is already current starts StartActivity
        // plainly, as a launcher would.
        if (id != null && id.equals(JuiceBoxApp.getCurrentBoxId()))
        {
            id = null;
        }

        Intent startIntent = new Intent(this, StartActivity.class);
        startIntent.setAction(Intent.ACTION_MAIN);
        startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (id != null)
        {
            startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startIntent.putExtra("box.id", id);
        }

        startActivity(startIntent);
        finish();
    }
}
