/*
 * Holds one scanned Wi-Fi network, built either from a text scan listing or from a JSON scan list,
 * and derives a signal band from its RSSI. parseScanLines runs SCAN_LINE_PATTERN over the whole
 * text and turns each match into a network, skipping matches that fail to parse; fromJsonArray
 * does the same for each JSON object. Text entries get a numeric securityType from
 * WifiCommandClient. JSON entries keep securityType at -1 and only a security string, which isOpen
 * and isLoked check instead.
 */
package com.renlario.juicebox.util.system;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiNetwork implements Serializable {
    /**
     * Groups: 1 is the channel (one or two digits), 2 a negative signal value, 3 a colon- or
     * dash-separated BSSID (4 is its repeated byte), 5 a number such as 2.4, 6 the security, 7 the
     * network type, 8 a further number, and 9 the rest of the line, used as the name.
     */
    public final static Pattern SCAN_LINE_PATTERN = Pattern.compile("#\\s+\\d+\\s+(\\d{1,2})\\s+([-]\\d+)\\s+(([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2})\\s+(\\d+.\\d)\\s+(\\S+)\\s+(\\S+)\\s+(\\d+)\\s+(.+)", Pattern.MULTILINE);
    private String ssid;
    private  Integer channel;
    private String bssid;
    private Integer rssi;
    private SignalStrength signalLevel;
    private String security;
    /**
     * -1 means no security index; it is kept by the four-argument constructor, which the JSON path
     * uses.
     */
    private int securityType = -1;

    public WifiNetwork(Integer channel, Integer rssi, String bssid, String ssid) {
        this.ssid = ssid;
        this.channel = channel;
        this.bssid = bssid;
        this.rssi = rssi;
        updateSignalLevel();
    }

    /**
     * securityType is derived here from the security text through
     * WifiCommandClient.securityTypeIndex.
     */
    public WifiNetwork(String name, Integer channel, String bssid, Integer rssi, String security, Float frequency, Integer RSSI, String netType){
        this.ssid = name;
        this.channel = channel;
        this.bssid = bssid;
        this.rssi = rssi;
        this.security = security;
        updateSignalLevel();
        securityType = WifiCommandClient.securityTypeIndex(this.security);
    }

    public Integer getChannel() {
        return channel;
    }
    public String getBssid() {
        return bssid;
    }

    public SignalStrength getSignalLevel() {
        return signalLevel;
    }

    public void setSignalLevel(SignalStrength signalLevel) {
        this.signalLevel = signalLevel;
    }

    public String getSsid() {
        return ssid;
    }

    /**
     * Uses find, so the match may start anywhere in line; no match throws a plain Exception.
     * Example: "# 1 6 -48 aa:bb:cc:dd:ee:ff 2.4 WPA2 infra 80 Home" gives channel 6, rssi -48
     * (STRONG), security WPA2 and name Home.
     */
    public static WifiNetwork parseScanLine(String line) throws Exception {
        Matcher m = SCAN_LINE_PATTERN.matcher(line);
        if (!m.find()) {
            throw new Exception();
        }

        Integer channel = Integer.parseInt(m.group(1));
        String bssid = m.group(3);
        Integer rssi = Integer.parseInt(m.group(2));
        String security = m.group(6);
        Float frequency = Float.parseFloat(m.group(5));
        Integer RSSI = Integer.parseInt(m.group(8));
        String netType = m.group(7);
        String name = m.group(9);
        return new WifiNetwork(name, channel, bssid, rssi, security, frequency, RSSI, netType);
    }

    /**
     * Each match is parsed again by parseScanLine, so a match whose number is too large for an int
     * is skipped rather than ending the scan; empty input gives an empty list.
     */
    public static ArrayList<WifiNetwork> parseScanLines(String scanResult) {
        Matcher m = SCAN_LINE_PATTERN.matcher(scanResult);
        ArrayList<WifiNetwork> wlansList = new ArrayList<WifiNetwork>();
        WifiNetwork wlan = null;
        while (m.find()) {
            try {
                wlan = parseScanLine(m.group());
            } catch (Exception e) {
                continue;
            }
            wlansList.add(wlan);
        }
        return wlansList;
    }

    /**
     * Example: -50 is STRONG, -55 and -79 are NORMAL, and -80 and below are LOW; a null rssi
     * throws on unboxing.
     */
    private void updateSignalLevel(){
        if (rssi > -55){
            setSignalLevel(SignalStrength.STRONG);
        } else if (rssi > -80){
            setSignalLevel(SignalStrength.NORMAL);
        } else {
            setSignalLevel(SignalStrength.LOW);
        }

    }

    public int getSecurityType() {
        return securityType;
    }

    /**
     * Compares ssid, channel and bssid. This object's ssid must be non-null; bssid may be null.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof WifiNetwork)) {
            return false;
        }
        WifiNetwork compared = (WifiNetwork)o;
        return ssid.equals(compared.ssid) && channel == compared.channel
                && (bssid == null ? compared.bssid == null : bssid.equals(compared.bssid));
    }

    /**
     * When securityType is -1 and there is a security string, the result is true only for "open"
     * in any case; otherwise it is securityType != 0, so an entry with index 0 gives false and one
     * with -1 and no string gives true.
     */
    public Boolean isOpen(){
        if (securityType == -1 && this.security != null){
            return this.security.toLowerCase().equals("open");
        } else {
            return securityType != 0;
        }
    }

    /**
     * True when joining needs a password: for a network of the device's JSON scan (securityType
     * -1) any security but "open", for a scan line any security type but 0.
     */
    public boolean isLoked() {
        if (securityType == -1) {
            return security != null && !security.equalsIgnoreCase("open");
        }
        return securityType != 0;
    }

    @Override
    public String toString() {
        return this.getSsid();
    }

    /**
     * An element that is not an object, or that lacks ssid, rssi or security, is printed and
     * skipped, so the list can be shorter than the array; an empty array gives an empty list.
     */
    public static List<WifiNetwork> fromJsonArray(JSONArray json){
        List<WifiNetwork> fixedList = new ArrayList<>();
        for (int i = 0; i < json.length(); i++){
            try {
                JSONObject jsonObject = json.getJSONObject(i);
                fixedList.add(fromJsonObject(jsonObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return fixedList;
    }

    /**
     * Built with null channel and bssid, so securityType stays -1 and the security string alone
     * decides isOpen and isLoked.
     */
    private static WifiNetwork fromJsonObject(JSONObject wlanJson) throws JSONException {
        String ssid = wlanJson.getString("ssid");
        Integer rssi = wlanJson.getInt("rssi");
        WifiNetwork wifiNetwork = new WifiNetwork(null, rssi,null, ssid);
        String security = wlanJson.getString("security");
        wifiNetwork.security = security;
        return  wifiNetwork;
    }

}
