/*
 * Two constants naming server endpoints, with no fields or behaviour.
 */
package com.renlario.juicebox.network;

public enum ServerEndpoint {
    PERL_SERVER_MARCH_2015,

    AZURE_SERVER_MARCH_2015,
}
