/*
 * Reads the server's settings object in the constructor and exposes it only through getters, so an
 * instance does not change once built. A missing required key throws JSONException, which
 * @SneakyThrows rethrows without a throws clause.
 */
package com.renlario.juicebox.model;

import org.json.JSONObject;

import lombok.SneakyThrows;

public class ServerSettings {

    private VersionInfo versionApi;
    private String versionCarModelDb = "";
    private ModelInfo defaultCarModel;
    private String versionTimezonesDb = "";

    @SneakyThrows
    public ServerSettings(JSONObject json) {
        // The value is discarded; the call only makes caller_ip mandatory.
        json.getString("caller_ip");
        versionCarModelDb = json.getString("version_car_model_db");
        // A missing or non-object default_car_model throws just as the required strings above do.
        defaultCarModel = new ModelInfo(json.getJSONObject("default_car_model"));

        // Stays "" when absent, while versionApi stays null.
        if (json.has("version_timezones_db")) {
            versionTimezonesDb = json.getString("version_timezones_db");
        }

        if (json.has("version_api")) {
            this.versionApi = new VersionInfo(json.optJSONObject("version_api"));
        }
    }

    public VersionInfo getVersionApi() {
        return this.versionApi;
    }

    public String getVersionCarModelDb() {
        return this.versionCarModelDb;
    }

    public String getVersionTimezonesDb() {
        return this.versionTimezonesDb;
    }

    public ModelInfo getDefaultCarModel() {
        return this.defaultCarModel;
    }
}
