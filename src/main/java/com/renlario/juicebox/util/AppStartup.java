/*
 * Exposes a static init hook that takes a Context; its body performs no work.
 */
package com.renlario.juicebox.util;

import android.content.Context;

public class AppStartup
{
    public static void init(Context context)
    {
    }
}
