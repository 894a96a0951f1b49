/*
 * Runs request-reply exchanges with a device over BLE, sending a JSON command and parsing its JSON
 * reply as an Rx Single. Each public method builds one command for responseSingle, then either
 * drops the reply after its status check or maps one field out of it. responseSingle writes the
 * command on one characteristic while collecting notification chunks from another until a lone
 * newline arrives. Timeouts are retried for up to three attempts in all; other errors fail at
 * once.
 */
package com.renlario.juicebox.wifiSetup.ble

import android.util.Log
import com.renlario.juicebox.util.system.WifiNetwork
import com.polidea.rxandroidble2.RxBleConnection
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiConsumer
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.Callable
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class BleWiFiConnectorImpl : BleWiFiConnector {

  /**
   * The Completable methods ignore the reply body: they complete once the status check passes, and
   * otherwise fail with WifiSetupResponseException.
   */
  override fun startWifiSetup(connection: RxBleConnection): Completable {
    return responseSingle(connection, buildTimeCommand()).ignoreElement()
  }

  override fun sendWifiCredentials(
    connection: RxBleConnection,
    ssid: String,
    password: String?
  ): Completable {
    return responseSingle(connection, buildNetworkCommand(ssid, password)).ignoreElement()
  }

  override fun resetWifi(connection: RxBleConnection): Completable {
    return responseSingle(connection, buildOtaCommand()).ignoreElement()
  }

  override fun finishWifiSetup(connection: RxBleConnection): Completable {
    return responseSingle(connection, buildRebootCommand()).ignoreElement()
  }

  override fun readWifiStatus(connection: RxBleConnection): Single<String> {
    return responseSingle(connection, buildNetIdCommand()).map(ParseIdFunction)
  }

  override fun scanWlanNetworks(connection: RxBleConnection): Single<List<WifiNetwork>> {
    return responseSingle(connection, buildScanCommand()).map(ParseSsidsFunction)
  }

  /**
   * Errors are zipped with 1..3. A TimeoutException on attempt 1 or 2 resubscribes, so three
   * timeouts in a row fail the Single after three writes of the command; any other error is
   * rethrown at once.
   */
  private fun responseSingle(connection: RxBleConnection, command: ByteArray): Single<JSONObject> {
    // Made once per call, so all retries of one request share it; completing it ends the stream so
    // that collect can emit.
    val terminatorCharacteristic = PublishSubject.create<Unit>()
    return connection.setupNotification(notifyCharacteristicUuid)
      .mergeWith(subscribeNotifications(connection, command).ignoreElements())
      .timeout(15L, TimeUnit.SECONDS)
      .flatMap { notificationObservable -> notificationObservable }
      .takeUntil(terminatorCharacteristic)
      // Chunks are collected until a lone "\n" notification marks the end of the response; each
      // attempt gets its own buffer, so a retry does not append to an earlier attempt's chunks.
      .collect(Callable { ByteArrayOutputStream() },
          BiConsumer { stream: ByteArrayOutputStream, byteArray: ByteArray ->
            if (String(byteArray) == "\n") {
              // Only a chunk that is exactly a newline ends the reply. Chunks {"resp":"ok" then }
              // then "\n" leave {"resp":"ok"} in the buffer.
              terminatorCharacteristic.onComplete()
            } else {
              stream.write(byteArray)
              Log.d("BLE read", stream.toString())
            }
          })
      .map(Function<ByteArrayOutputStream, JSONObject> { output ->
        val rawJson = output.toByteArray().toString(Charsets.UTF_8)
        JSONObject(rawJson).apply {
          checkResponseStatus(this)
        }
      })
      // Retries a limited number of times, and only after timeouts
      .retryWhen { errors ->
        errors.zipWith(Flowable.range(1, 3), BiFunction<Throwable, Int, Throwable> { error, attempt ->
          if (attempt < 3) PassThroughErrorCombiner.apply(error, attempt) else throw error
        }).map(TimeoutFilter)
      }
  }

  private fun subscribeNotifications(
    connection: RxBleConnection,
    command: ByteArray
  ): Observable<ByteArray> {
    // The command goes out in batches of at most 20 bytes, and only after that completes is one
    // newline written on its own to mark its end. The caller drops the emitted values, and a write
    // error fails the request without a retry.
    return connection.createNewLongWriteBuilder()
      .setCharacteristicUuid(writeCharacteristicUuid)
      .setBytes(command)
      .setMaxBatchSize(20)
      .build()
      .flatMapSingle {
        connection.writeCharacteristic(writeCharacteristicUuid, "\n".toByteArray(Charsets.UTF_8))
      }
  }


  /**
   * json[KEY_RESPONSE] throws JSONException if "resp" is absent. A string passes if it is "ok" in
   * any case; an Int passes only as 0, so 5 throws carrying "5"; values of other types pass
   * unchecked.
   */
  private fun checkResponseStatus(json: JSONObject) {
    when (val code = json[KEY_RESPONSE]) {
      is String -> {
        if (code.lowercase() != OK_STATUS) {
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
    // Whole seconds: 1700000000123 ms gives 1700000000, which is sent as a string.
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
      // With a null password, no "pass" key is sent.
      if (password != null) {
        put(KEY_PASS, password)
      }
    }
      .toString().toByteArray()
  }

  private object ParseIdFunction : Function<JSONObject, String> {
    override fun apply(t: JSONObject): String {
      return t.getString("id")
    }
  }

  /**
   * Parsing runs after the retry stage, so a missing "ssids" array is never retried.
   */
  private object ParseSsidsFunction : Function<JSONObject, List<WifiNetwork>> {
    override fun apply(t: JSONObject): List<WifiNetwork> {
      return WifiNetwork.fromJsonArray(t.getJSONArray("ssids"))
    }
  }

  private object PassThroughErrorCombiner : BiFunction<Throwable, Int, Throwable> {
    override fun apply(
      error: Throwable,
      u: Int
    ) = error
  }

  /**
   * Only a TimeoutException passes to retryWhen and causes a resubscription; anything else is
   * rethrown and fails the Single.
   */
  private object TimeoutFilter : Function<Throwable, TimeoutException> {
    override fun apply(error: Throwable) = error as? TimeoutException ?: throw error
  }

  /**
   * Commands are written to this characteristic; replies arrive as notifications on the next UUID.
   */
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
