/*
 * Describes a vehicle model, either parsed from a server JSON object or built through the
 * constructors and setters. A static default model acts as the image fallback for every instance
 * and can be replaced with setDefault. toJson writes the raw fields together with the image URLs,
 * while toCarJson and toModelJson both start from toPartialJson, which reads through the getters,
 * and each adds the id it requires. CarProfile falls back on these getters for anything a car does
 * not set itself.
 */
package com.renlario.juicebox.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelInfo {
    /**
     * Shared by all instances and replaceable through setDefault. This constructor sets no images,
     * so until a parsed model replaces it, the image fallback is null; its numbers give 6.6 kW
     * charging and 25.0 kWh of battery.
     */
    private static ModelInfo defaultModel = new ModelInfo(
            "default", null, null, null,
            "", 0, 150000, 150000, 150000,
            25000, 6600, false);

    private String modelId;
    private String description;
    private String make;
    private String model;
    private String vin;
    private Integer year;
    private Integer rangeM;
    private Integer rangeCityM;
    private Integer rangeHighwayM;
    private Integer batterySizeWh;
    private Integer chargingRateW;
    private Boolean threePhaseInput;

    private String carId;
    private String defaultImage;
    private String pluggedImage;
    private String chargingImage;

    /**
     * Requires a "models" array; an empty array gives an empty list, and any element that fails to
     * parse aborts the whole call with its JSONException.
     */
    public static ArrayList<ModelInfo> parseModels(JSONObject response) throws JSONException {
        JSONArray array = response.getJSONArray("models");

        ArrayList<ModelInfo> models = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject v = array.getJSONObject(i);
            models.add(new ModelInfo(v));
        }

        return models;
    }

    /**
     * Because this reads through the getters, the description may be the synthesized "year make
     * model" text.
     */
    private JSONObject toPartialJson() throws JSONException {
        JSONObject v = new JSONObject();
        if (getBatterySizeWh() != null)
            v.put("battery_size_wh", getBatterySizeWh());
        if (getRangeM() != null)
            v.put("battery_range_m", getRangeM());
        if (getChargingRateW() != null)
            v.put("charging_rate_w", getChargingRateW());
        if (getDescription() != null)
            v.put("description", getDescription());
        // getThreePhaseInput never returns null, so this key is always written, as false when
        // unset.
        if (getThreePhaseInput() != null)
            v.put("is_3phase_input_power", getThreePhaseInput());
        if (getVin() != null)
            v.put("vin", getVin());
        return v;
    }

    /**
     * Falls back to the default model's raw field, not its getter, so the chain stops after one
     * step and can still end in null.
     */
    private String getDefaultImage() {
        return defaultImage != null ? defaultImage : defaultModel.defaultImage;
    }

    public static ModelInfo getDefault() {
        return defaultModel;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getPluggedImage() {
        return pluggedImage != null ? pluggedImage : getDefaultImage();
    }

    /**
     * carId is set only through setCarId, never by the JSON constructor, so a parsed model needs
     * setCarId before this call or it throws.
     */
    public JSONObject toCarJson() throws Exception {
        JSONObject v = toPartialJson();
        if (getCarId() == null)
            throw new Exception("No car id");
        v.put("car_id", getCarId());
        if (getModelId() != null)
            v.put("model_id", getModelId());
        return v;
    }

    public Integer getBatterySizeWh() {
        return batterySizeWh;
    }

    public String getCarId() {
        return carId;
    }

    public Integer getChargingRateW() {
        return chargingRateW;
    }

    public String getDescription() {
        // The description is built only when it is null or empty and year, make and model are all
        // present, e.g. 2020, "A", "B" gives "2020 A B"; otherwise the stored value, possibly null
        // or empty, is returned.
        return (description == null || description.length() == 0) && getYear() != null && getMake() != null && getModel() != null ? (getYear() + " " + getMake() + " " + getModel()) : description;
    }

    public String getMake() {
        return make;
    }

    public String getModel() {
        return model;
    }

    public String getModelId() {
        return modelId;
    }

    public Integer getRangeM() {
        return rangeM;
    }

    public Integer getRangeCityM() { return rangeCityM; }

    public Integer getRangeHighwayM() { return rangeHighwayM; }

    public String getVin() {
        return vin;
    }

    public Integer getYear() {
        return year;
    }

    /**
     * An unset value reads as false, so callers never see null here.
     */
    public Boolean getThreePhaseInput() {
        return threePhaseInput != null ? threePhaseInput : false;
    }

    /**
     * Writes the raw fields, so threePhaseInput and carId are left out and an empty description
     * stays empty; the images object is always present, even when it is empty.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject v = new JSONObject();
        v.put("model_id", modelId);
        v.put("description", description);
        v.put("make", make);
        v.put("model", model);
        v.put("vin", vin);
        v.put("year", year);
        v.put("range_m", rangeM);
        v.put("range_city_m", rangeCityM);
        v.put("range_highway_m", rangeHighwayM);
        v.put("battery_size_wh", batterySizeWh);
        v.put("charging_rate_w", chargingRateW);

        JSONObject images = new JSONObject();
        if (pluggedImage != null)
            images.put("plugged", pluggedImage);
        if (defaultImage != null)
            images.put("default", defaultImage);
        if (chargingImage != null)
            images.put("charging", chargingImage);
        v.put("images", images);

        return v;
    }

    public ModelInfo(String modelId,
                     String description,
                     String make,
                     String model,
                     String vin,
                     int year,
                     int rangeM,
                     int rangeCityM,
                     int rangeHighwayM,
                     int batterySizeWh,
                     int chargingRateW,
                     boolean threePhaseInput) {
        this.modelId = modelId;
        this.description = description;
        this.make = make;
        this.model = model;
        this.vin = vin;
        this.year = year;
        this.rangeM = rangeM;
        this.rangeCityM = rangeCityM;
        this.rangeHighwayM = rangeHighwayM;
        this.batterySizeWh = batterySizeWh;
        this.chargingRateW = chargingRateW;
        this.threePhaseInput = threePhaseInput;
    }

    /**
     * Returns null when the size is unknown; 25000 gives 25.0.
     */
    public Double getBatterySizeKwh() {
        return batterySizeWh != null ? Double.valueOf((double)batterySizeWh / 1000) : null;
    }

    public void setRangeM(int rangeM) {
        this.rangeM = rangeM;
    }

    /**
     * Unlike getBatterySizeKwh, this unboxes without a check, so chargingRateW must be set; 6600
     * gives 6.6.
     */
    public Double getChargingRateKw() {
        return (double)chargingRateW / 1000;
    }

    public void setChargingRateW(int chargingRateW) {
        this.chargingRateW = chargingRateW;
    }

    public String getChargingImage() {
        return chargingImage != null ? chargingImage : getDefaultImage();
    }

    /**
     * The JSON constructor always fills modelId, so parsed models pass this check, while models
     * built with the empty constructor need setModelId first.
     */
    public JSONObject toModelJson() throws Exception {
        JSONObject v = toPartialJson();
        if (getModelId() == null)
            throw new Exception("No model id");
        v.put("model_id", getModelId());
        return v;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public void setBatterySizeWh(int batterySizeWh) {
        this.batterySizeWh = batterySizeWh;
    }

    public void setThreePhaseInput(boolean threePhaseInput) {
        this.threePhaseInput = threePhaseInput;
    }

    public static void setDefault(ModelInfo modelInfo) {
        defaultModel = modelInfo;
    }

    /**
     * An empty model, filled in through the setters.
     */
    public ModelInfo() {
    }

    /**
     * model_id and description are read unconditionally, as are the range, battery and charging
     * fields below, so any of them missing throws; make, model, year, vin and each image are
     * optional, and threePhaseInput is never read here.
     */
    public ModelInfo(JSONObject v) {
        try {
            modelId = v.getString("model_id");
            description = v.getString("description");
            if (v.has("make"))
                make = v.getString("make");
            if (v.has("model"))
                model = v.getString("model");
            if (v.has("year"))
                year = v.getInt("year");
            if (v.has("vin"))
                vin = v.getString("vin");
            if (v.has("images")) {
                JSONObject images = v.getJSONObject("images");
                if (images.has("default"))
                    defaultImage = images.getString("default");
                if (images.has("plugged"))
                    pluggedImage = images.getString("plugged");
                if (images.has("charging"))
                    chargingImage = images.getString("charging");
            }
            // These run after the optional fields, so a missing range or rate still aborts
            // construction, even when everything before it parsed.
            rangeM = v.getInt("range_m");
            rangeCityM = v.getInt("range_city_m");
            rangeHighwayM = v.getInt("range_highway_m");
            batterySizeWh = v.getInt("battery_size_wh");
            chargingRateW = v.getInt("charging_rate_w");
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows the parse error unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
