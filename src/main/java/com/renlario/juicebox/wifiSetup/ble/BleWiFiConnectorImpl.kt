package com.renlario.juicebox.wifiSetup.ble

import android.util.Log
import com.renlario.juicebox.util.system.WifiNetwork
import g.i.a.g0
import i.a.r
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Each call writes one JSON command and waits for one JSON reply, split across notifications and
 * ended by a lone "\n" chunk.
 */
class BleWiFiConnectorImpl : BleWiFiConnector {

  override fun startWifiSetup(connection: g0): i.a.a {
    return responseSingle(connection, buildTimeCommand()).d()
  }

  override fun sendWifiCredentials(
    connection: g0,
    ssid: String,
    password: String?
  ): i.a.a {
    return responseSingle(connection, buildNetworkCommand(ssid, password)).d()
  }

  override fun resetWifi(connection: g0): i.a.a {
    return responseSingle(connection, buildOtaCommand()).d()
  }

  override fun finishWifiSetup(connection: g0): i.a.a {
    return responseSingle(connection, buildRebootCommand()).d()
  }

  override fun readWifiStatus(connection: g0): r<String> {
    return responseSingle(connection, buildNetIdCommand()).c(ParseIdFunction)
  }

  override fun scanWlanNetworks(connection: g0): r<List<WifiNetwork>> {
    return responseSingle(connection, buildScanCommand()).c(ParseSsidsFunction)
  }

  private fun responseSingle(connection: g0, command: ByteArray): r<JSONObject> {
    // Created on every call, so one request's end marker never affects another request.
    val terminatorCharacteristic = i.a.h0.b.o<Unit>()
    return connection.a(notifyCharacteristicUuid)
      .b(subscribeNotifications(connection, command).g())
      .a(15L, TimeUnit.SECONDS)
      .c { notificationObservable ->
        notificationObservable.a { bytes ->
          connection.b(notifyCharacteristicUuid).f().c(1L).c(bytes)
        }
      }
      .c(terminatorCharacteristic)
      // Chunks are collected until a lone "\n" notification marks the end of the response
      .a(ByteArrayOutputStream(),
          i.a.a0.b { stream: ByteArrayOutputStream, byteArray: ByteArray ->
            if (String(byteArray) == "\n") {
              // The terminator chunk is never written to the buffer, so it is not part of the
              // parsed JSON.
              terminatorCharacteristic.a()
            } else {
              // Chunks are appended in arrival order, so a reply split over several notifications
              // is rebuilt before parsing.
              stream.write(byteArray)
              Log.d("BLE read", stream.toString())
            }
          })
      .c(i.a.a0.g_2<ByteArrayOutputStream, JSONObject> { output ->
        val rawJson = output.toByteArray().toString(Charsets.UTF_8)
        // Parsing throws JSONException unless the chunks together form one complete JSON object.
        JSONObject(rawJson).apply {
          // A non-ok status fails inside parsing, and TimeoutFilter rethrows it, so it is not
          // retried.
          checkResponseStatus(this)
        }
      })
      // Retries a limited number of times, and only after timeouts
      .d { errors ->
        errors.a(i.a.f_2.a(1, 2), PassThroughErrorCombiner).a(TimeoutFilter)
      }
  }

  private fun subscribeNotifications(
    connection: g0,
    command: ByteArray
  ): i.a.k_2<ByteArray> {
    return connection.c()
      .a(writeCharacteristicUuid)
      .a(command)
      .a(20)
      .a()
      .e {
        // A separate "\n" write follows the command, the same delimiter the replies use.
        connection.a(writeCharacteristicUuid, "\n".toByteArray(Charsets.UTF_8))
      }
  }


  private fun checkResponseStatus(json: JSONObject) {
    // A reply without "resp" makes get throw JSONException. A "resp" of any type other than String
    // or Int is not checked.
    when (val code = json[KEY_RESPONSE]) {
      is String -> {
        // The comparison ignores case, so "OK" also passes.
        if (code.toLowerCase() != OK_STATUS) {
          throw WifiSetupResponseException(code)
        }
      }
      is Int -> {
        if (code != 0) {
          throw WifiSetupResponseException(code.toString())
        }
      }
    }
  }

  private fun buildScanCommand(): ByteArray {
    return JSONObject()
      .apply { put(KEY_GET, "scan") }.toString().toByteArray()
  }

  private fun buildOtaCommand(): ByteArray {
    return JSONObject()
      .apply { put(KEY_SET, "ota") }.toString().toByteArray()
  }

  private fun buildRebootCommand(): ByteArray {
    return JSONObject()
      .apply { put(KEY_GET, "reboot") }.toString().toByteArray()
  }

  private fun buildTimeCommand(): ByteArray {
    // Milliseconds become whole seconds, e.g. 1_234_567_890_123 becomes 1_234_567_890, sent as a
    // string in "data".
    val unixTimeSeconds = (System.currentTimeMillis() / 1000).toInt()
    return JSONObject()
      .apply {
        put(KEY_SET, RTC_TIME_VALUE)
        put(KEY_DATA, unixTimeSeconds.toString())
      }.toString().toByteArray()
  }

  private fun buildNetIdCommand(): ByteArray {
    return JSONObject()
      .apply { put(KEY_GET, NET_ID_VALUE) }.toString().toByteArray()
  }


  private fun buildNetworkCommand(
    ssid: String,
    password: String?
  ): ByteArray {
    return JSONObject().apply {
      put(KEY_SET, "network")
      put(KEY_SSID, ssid)
      // A null password leaves the "pass" key out of the command.
      if (password != null) {
        put(KEY_PASS, password)
      }
    }
      .toString().toByteArray()
  }

  private object ParseIdFunction : i.a.a0.g_2<JSONObject, String> {
    override fun apply(t: JSONObject): String {
      return t.getString("id")
    }
  }

  private object ParseSsidsFunction : i.a.a0.g_2<JSONObject, List<WifiNetwork>> {
    override fun apply(t: JSONObject): List<WifiNetwork> {
      return WifiNetwork.fromJsonArray(t.getJSONArray("ssids"))
    }
  }

  /**
   * Keeps the original error and drops the paired number, so TimeoutFilter sees the real
   * exception.
   */
  private object PassThroughErrorCombiner : i.a.a0.c<Throwable, Int, Throwable> {
    override fun a(
      error: Throwable,
      u: Int
    ) = error
  }

  private object TimeoutFilter : i.a.a0.g_2<Throwable, TimeoutException> {
    /**
     * Any other error is rethrown here and ends the request with that error.
     */
    override fun apply(error: Throwable) = error as? TimeoutException ?: throw error
  }

  private val writeCharacteristicUuid =
    UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e")
  private val notifyCharacteristicUuid =
    UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e")

  private val OK_STATUS = "ok"
  private val KEY_RESPONSE = "resp"
  private val KEY_GET = "get"
  private val KEY_SET = "set"
  private val NET_ID_VALUE = "JNetID"
  private val RTC_TIME_VALUE = "time.rtc"
  private val KEY_DATA = "data"
  private val KEY_SSID = "ssid"
  private val KEY_PASS = "pass"
}
