/*
 * Holds one car's own settings layered over a shared ModelInfo: each getter returns the car's
 * field when it is set and otherwise falls through to the model's value. The JSON constructor and
 * toJson use the same keys, with the model nested under "model_info" and only the car's non-null
 * fields written beside it. Because the fallbacks and toJson call into modelInfo, it must be
 * non-null before any of them run.
 */
package com.renlario.juicebox.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CarProfile {
    private String carId;
    private String modelId;
    private String description;
    private String model;
    private String vin;
    private Integer batteryRangeM;
    private Integer batterySizeWh;
    private Integer chargingRateW;
    private ModelInfo modelInfo;
    /**
     * Only the JSON constructor sets this; the long constructor leaves it null, so
     * getThreePhaseInput then falls back to the model, which reports false when unset.
     */
    private Boolean threePhaseInput;

    /**
     * Leaves modelInfo null, so setModelInfo must be called before any getter that falls back or
     * before toJson.
     */
    public CarProfile() {

    }

    public void setModelInfo(ModelInfo modelInfo) {
        this.modelInfo = modelInfo;
    }

    public String getChargingImage() {
        return modelInfo.getChargingImage();
    }

    public Double getChargingRateKw() {
        // The car's rate is converted from watts, e.g. 7200 gives 7.2; without it the model's rate
        // in kW is used instead.
        return chargingRateW != null ? (double)chargingRateW / 1000 : modelInfo.getChargingRateKw();
    }

    public String getPluggedImage() {
        return modelInfo.getPluggedImage();
    }

    public Integer getBatterySizeWh() {
        return batterySizeWh != null ? batterySizeWh : modelInfo.getBatterySizeWh();
    }

    public String getCarId() {
        return carId;
    }

    public String getDescription() {
        // The fallback may be text the model builds from its year, make and model when its own
        // description is empty.
        return description != null ? description : modelInfo.getDescription();
    }

    public Boolean getThreePhaseInput() {
        return threePhaseInput != null ? threePhaseInput : modelInfo.getThreePhaseInput();
    }

    public String getMake() {
        return modelInfo.getMake();
    }

    public String getModel() {
        return model != null ? model : modelInfo.getModel();
    }

    public String getModelId() {
        return modelId;
    }

    public ModelInfo getModelInfo() {
        return modelInfo;
    }

    public Integer getBatteryRangeM() {
        return batteryRangeM != null ? batteryRangeM : modelInfo.getRangeM();
    }

    public String getVin() {
        return vin != null ? vin : modelInfo.getVin();
    }

    public Integer getYear() {
        return modelInfo.getYear();
    }

    /**
     * Only fields set on this car are written beside the nested model, so reading the result back
     * with the JSON constructor rebuilds the same overrides and leaves the rest to fall through.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject v = new JSONObject();
        v.put("model_info", modelInfo.toJson());
        v.put("car_id", carId);
        v.put("model_id", modelId);
        if (description != null)
            v.put("description", description);
        if (model != null)
            v.put("model", model);
        if (vin != null)
            v.put("vin", vin);
        if (batteryRangeM != null)
            v.put("battery_range_m", batteryRangeM);
        if (batterySizeWh != null)
            v.put("battery_size_wh", batterySizeWh);
        if (chargingRateW != null)
            v.put("charging_rate_w", chargingRateW);
        if (threePhaseInput != null)
            v.put("is_3phase_input_power", threePhaseInput);
        return v;
    }

    /**
     * There is no parameter for three-phase input, so a car built here always takes that value
     * from its model.
     */
    public CarProfile(String carId, String modelId, String description, String model, String vin, Integer batteryRangeM,  Integer batterySizeWh,  Integer chargingRateW, ModelInfo modelInfo) {
        this.carId = carId;
        this.modelId = modelId;
        this.description = description;
        this.model = model;
        this.vin = vin;
        this.batteryRangeM = batteryRangeM;
        this.batterySizeWh = batterySizeWh;
        this.chargingRateW = chargingRateW;
        this.modelInfo = modelInfo;
    }

    public Double getBatterySizeKwh() {
        return batterySizeWh != null ? (double)batterySizeWh / 1000 : modelInfo.getBatterySizeKwh();
    }

    /**
     * "model_info" and "car_id" are required; every other key is optional and leaves its field
     * null so the getter falls back to the model.
     */
    public CarProfile(JSONObject v) {
        try {
            modelInfo = new ModelInfo(v.getJSONObject("model_info"));
            carId = v.getString("car_id");
            if (v.has("model_id"))
                modelId = v.getString("model_id");
            if (v.has("description"))
                description = v.getString("description");
            if (v.has("model"))
                model = v.getString("model");
            if (v.has("vin"))
                vin = v.getString("vin");
            if (v.has("battery_range_m"))
                batteryRangeM = v.getInt("battery_range_m");
            if (v.has("battery_size_wh"))
                batterySizeWh = v.getInt("battery_size_wh");
            if (v.has("charging_rate_w"))
                chargingRateW = v.getInt("charging_rate_w");
            if (v.has("is_3phase_input_power"))
                threePhaseInput = v.getBoolean("is_3phase_input_power");
        } catch (JSONException e) {
            // Parse errors leave as the original JSONException, unchecked, so callers of this
            // constructor are not forced to catch it.
            throw sneakyThrow(e);
        }
    }

    // Rethrows the parse error unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
