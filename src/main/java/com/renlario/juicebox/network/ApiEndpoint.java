/*
 * Picks the server base URL from a static local-mode switch and an optional override, and parses
 * an optional host:port socket address. configure writes the shared static state that baseUrl,
 * urlFor and getLocalSocketAddress read later, so it has to run before any URL is built.
 */
package com.renlario.juicebox.network;

import java.net.InetSocketAddress;

public class ApiEndpoint
{
    static InetSocketAddress localSocketAddress;

    /**
     * The base URLs end with a slash, so endPoint is passed without one, e.g. "box_pin" is
     * appended directly.
     */
    public static String urlFor(String endPoint)
    {
        return baseUrl() + endPoint;
    }

    public static InetSocketAddress getLocalSocketAddress()
    {
        return localSocketAddress;
    }

    /**
     * The production server's address, the one used outside local mode.
     */
    public static String getDefaultUrl()
    {
        return "https://control-api.vendor.example/";
    }

    public static String baseUrl()
    {
        if (localMode)
        {
            if (localBaseUrl != null)
            {
                return localBaseUrl;
            }
            else
            {
                return "http://localhost:50508/";
            }
        }
        else
        {
            return "https://control-api.vendor.example/";
        }
    }

    public static void configure(boolean local, String baseUrl, String socketAddress)
    {
        localMode = local;

        if (localMode)
        {
            // localBaseUrl changes only when local mode is on and baseUrl is non-null, so a null
            // keeps whatever override was set before.
            if (baseUrl != null)
            {
                localBaseUrl = baseUrl;
            }
        }
        try
        {
            // The field is cleared first, so a null address, or one whose parse throws into the
            // catch below, leaves it null.
            localSocketAddress = null;

            if (socketAddress != null)
            {
                // Splits at the first colon: "host:9000" gives host "host" and port 9000, while an
                // address with no colon gets port 8888.
                int i = socketAddress.indexOf(':');
                if (i < 0)
                {
                    localSocketAddress = new InetSocketAddress(socketAddress, 8888);
                }
                else
                {
                    localSocketAddress = new InetSocketAddress(socketAddress.substring(0, i), Integer.parseInt(socketAddress.substring(i + 1)));
                }
            }
        }
        catch (Throwable ignored)
        {
        }
    }

    static boolean localMode;
    static String localBaseUrl;
}
