/*
 * Holds a lazily created shared instance. It initializes the Zendesk SDK with the application
 * context, a given URL and two identifiers from string resources.
 */
package com.renlario.juicebox.util;

import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.R;
import com.zendesk.sdk.network.impl.ZendeskConfig;

public class ZendeskHelper
{
    private static ZendeskHelper instance = null;

    /**
     * Created on the first call and reused afterwards.
     */
    public static ZendeskHelper getInstance()
    {
        if(instance == null)
        {
            instance = new ZendeskHelper();
        }

        return instance;
    }

    /**
     * Takes only the URL from the caller; both identifiers come from the app's resources.
     */
    public void initZendesk(String zendeskUrl)
    {
        ZendeskConfig.INSTANCE.init(JuiceBoxApp.getInstance().getApplicationContext(), zendeskUrl,
                JuiceBoxApp.getInstance().getApplicationContext().getString(R.string.com_zendesk_sdk_identifier),
                JuiceBoxApp.getInstance().getApplicationContext().getString(R.string.com_zendesk_sdk_clientIdentifier));
    }
}
