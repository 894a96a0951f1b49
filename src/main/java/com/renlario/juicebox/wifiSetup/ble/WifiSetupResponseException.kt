/*
 * Exception whose message is the response text it is built with.
 */
package com.renlario.juicebox.wifiSetup.ble

class WifiSetupResponseException(resp: String) : Exception(resp)
