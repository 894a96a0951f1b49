/*
 * Models one charging device in memory: the JSON constructor parses a server payload, toJson
 * writes one back with matching keys, and the copy constructor plus equals and hashCode let
 * callers snapshot and compare a device. Cars are kept as a list, but the selected car is held
 * only as an id, which findCar resolves on every call. When that id matches no car, the label,
 * name, rate and ratio getters fall back to the default model or a select-a-car text. Minimal
 * charge is stored as an integer in thousandths and converted to and from a double by its
 * accessors. The JSON written depends on the server type, which is chosen at parse time by whether
 * a policy object is present.
 */
package com.renlario.juicebox.model;

import com.renlario.juicebox.BaseJuiceBoxApp;
import com.renlario.juicebox.network.ServerEndpoint;
import com.renlario.juicebox.util.JsonUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Device
{

	/**
	 * Resource id of the select-a-car text that getCarLabel returns when no usable description, or
	 * make and model, is available.
	 */
	static final int selectCarLabelId = StringResources2.box_info_select_car;

	public String countryCode = "";
	public String city = "";
	/**
	 * Records only whether the parsed JSON had a load_group_id key; the id itself is not kept, and
	 * toJson writes the key back with an empty value.
	 */
	public boolean hasLoadGroupId = false;
    public boolean is3PhasePower = false;
	/**
	 * Whole thousandths of the minimal charge, or null when unset; JSON carries this integer
	 * unchanged, and getMinimalCharge divides it back, so 8040 reads as 8.04.
	 */
	public Integer minimalCharge = null;
	/**
	 * A null argument leaves the stored value unchanged. The decimal value is cut to whole
	 * thousandths, so 1.5 becomes 1500, 8.04 becomes 8040 and 1.2345 becomes 1234.
	 */
	public void setMinimalCharge(Double minimalCharge) {
		if(minimalCharge == null){
			return; // value not changed
		}
		this.minimalCharge = BigDecimal.valueOf(minimalCharge).movePointRight(3).intValue();
	}
	/**
	 * Utility and tariff are matched by id only; policy, cars, selected car, restrictions,
	 * coordinates, garage id, server type, load group flag and timestamp are not compared at all.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || Device.class != o.getClass()) return false;

		Device device = (Device) o;

		if (timeZone != device.timeZone) return false;
		if (ampsWireRating != device.ampsWireRating) return false;
		if (ampsUnitRating != device.ampsUnitRating) return false;
		if (address != null ? !address.equals(device.address) : device.address != null)
			return false;
		if (countryCode != null ?   !countryCode.equals(device.countryCode) : device.countryCode != null)
			return false;
		if (city != null ?   !city.equals(device.city) : device.city != null)
			return false;
		if (deviceId != null ? !deviceId.equals(device.deviceId) : device.deviceId != null)
			return false;
		if (name != null ? !name.equals(device.name) : device.name != null)
			return false;
		if (efficiency != device.efficiency)
			return false;
		if (is3PhasePower != device.is3PhasePower)
			return false;
		if (minimalCharge != null ? !minimalCharge.equals(device.minimalCharge) : device.minimalCharge != null)
			return false;
		if (timeZoneId != null ? !timeZoneId.equals(device.timeZoneId) : device.timeZoneId != null)
			return false;
		// Utilities with the same id count as equal even if their other data differs; the next
		// check makes a utility present on only one side unequal, and the tariff checks below work
		// the same way.
		if (utility != null && device.utility != null && !utility.getUtilityId().equals(device.utility.getUtilityId()))
			return false;
		if ((utility == null) != (device.utility == null))
			return false;
		if (tariff != null && device.tariff != null && !tariff.getTariffId().equals(device.tariff.getTariffId()))
			return false;
		if ((tariff == null) != (device.tariff == null))
			return false;
		return zip != null ? zip.equals(device.zip) : device.zip == null;
	}

	public Double getMinimalCharge(){
		// An unset value reads as 0 rather than null, so callers cannot tell it from an explicit
		// zero; hasEffectiveMinimalCharge checks the raw field instead.
		if(minimalCharge == null){
			return 0D;
		}
		return minimalCharge / 1000D;
	}

	/**
	 * Provides the range-to-battery-size ratio of the currently selected car, or
	 * the default model's ratio if no car is selected or its range or
	 * battery size is not set
     */
	public double getSelectedCarRatio() {
		CarProfile car = getSelectedCar();
		if(car == null || car.getBatteryRangeM() == 0 ||  car.getBatterySizeWh() == 0) {
		    return ModelInfo.getDefault().getRangeM() / ModelInfo.getDefault().getBatterySizeKwh();
		}
		else {
			return car.getBatteryRangeM() / car.getBatterySizeKwh();
		}
	}

	public static class ChargePolicy
	{
		public boolean userControlAllowed;
		public ChargeControlType controlType;
		public String policyName;
		public boolean isGreen(){
			// Case-sensitive substring match, so "Green Saver" counts but "green" does not.
			return policyName != null && policyName.contains("Green");
		}

		@SneakyThrows
		public ChargePolicy(JSONObject charging_policy_json)

		{
			// A device without a policy object gets a local default that allows user control with
			// START_BY.
			if(charging_policy_json == null)
			{
				policyName = "Local default";
				userControlAllowed = true;
				controlType = ChargeControlType.START_BY;
			}
			else
			{
				policyName = charging_policy_json.optString("name", "(Unspecified)");
				// charge_control_type is required: a missing key throws JSONException, which
				// @SneakyThrows lets escape unchecked, and an unknown value throws
				// IllegalArgumentException; name and user_control_allowed have defaults.
				controlType = ChargeControlType.fromWireValue(
						charging_policy_json.getString("charge_control_type"));
				userControlAllowed = charging_policy_json.optBoolean("user_control_allowed", true);
			}
		}

		/**
		 * Labels are read from the app's resources when the enum is first loaded, so
		 * BaseJuiceBoxApp.getInstance() must already return the app at that point, and the stored
		 * labels never change after that.
		 */
		public enum ChargeControlType
		{
			START_BY					("start_by"		, BaseJuiceBoxApp.getInstance().getResources().getString(StringResources2.box_info_start_charging)),
			READY_BY					("ready_by"		, BaseJuiceBoxApp.getInstance().getResources().getString(StringResources2.schedule_charge_by_label));

			final String wireValue;
			public final String label;

			ChargeControlType(String wireValue, String label)
			{
				this.wireValue = wireValue;
				this.label = label;
			}

			/**
			 * Linear search by exact, case-sensitive wire string; a null key matches nothing and
			 * also ends in the exception.
			 */
			public static ChargeControlType fromWireValue(String key)
			{
				for(ChargeControlType type : values())
				{
					if(type.wireValue.equals(key))
					{
						return type;
					}
				}

				throw new IllegalArgumentException("Unable to map \"" + key + "\" to ChargeControlType enum value");
			}
		}

		/**
		 * Writes the same three keys the JSON constructor reads, so a policy survives a round
		 * trip.
		 */
		public JSONObject toJson() throws JSONException
		{
			JSONObject retVal = new JSONObject();
			retVal.put("name", policyName);
			retVal.put("charge_control_type", controlType.wireValue);
			retVal.put("user_control_allowed", userControlAllowed);
			return retVal;
		}
	}

	public String deviceId;
	public String name;
	public String address;
	public String zip;
	public String timeZoneId; // , e.g., "America/New_York" or "Pacific/Honolulu"
	public int timeZone;
	public int ampsWireRating;
	public int ampsUnitRating;
	public double efficiency;
	public ChargePolicy policy;
	public long infoTimestamp;
	/**
	 * Set only by the JSON constructor or copied; it decides which extra keys toJson writes.
	 */
	public ServerEndpoint serverType;
	private String garageId;
	private ArrayList<CarProfile> cars;
	/**
	 * An id, not a reference; it is looked up in cars each time, so it may name a car that is not
	 * in the list.
	 */
	private String selectedCar;
	private AccountSettings restrictions;
	public GeoPoint coordinates;
	public Utility utility;
	public Tariff tariff;

	/**
	 * Copies field by field, but cars, policy, restrictions, coordinates, utility and tariff are
	 * shared references: getCars returns the list itself, so adding a car to the copy changes the
	 * original too.
	 */
	public Device(Device other)
	{
		this.deviceId = other.deviceId;
		this.name = other.name;
		this.address = other.address;
		this.zip = other.zip;
		this.timeZone = other.timeZone;
		this.timeZoneId = other.timeZoneId;
		this.ampsUnitRating = other.ampsUnitRating;
		this.ampsWireRating = other.ampsWireRating;
		this.efficiency = other.efficiency;
		this.policy = other.policy;
		this.infoTimestamp = other.infoTimestamp;
		this.serverType = other.serverType;
		this.garageId = other.garageId;
		this.countryCode = other.countryCode;
		this.city = other.city;
		this.cars = other.getCars();
		this.selectedCar = other.getSelectedCarId();
		this.restrictions = other.getRestrictions();
		this.coordinates = other.coordinates;
		this.hasLoadGroupId = other.hasLoadGroupId;
		this.is3PhasePower = other.is3PhasePower;
		this.minimalCharge = other.minimalCharge;
		this.utility = other.utility;
		this.tariff = other.tariff;
	}

	public AccountSettings getRestrictions()
	{
		return restrictions;
	}

	/**
	 * Hashes only fields that equals also compares, so equal devices always get equal hashes.
	 */
	@Override
	public int hashCode()
	{
		int result;
		result = (deviceId != null ? deviceId.hashCode() : 0);
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (address != null ? address.hashCode() : 0);
		result = 31 * result + (zip != null ? zip.hashCode() : 0);
		result = 31 * result + (timeZoneId != null ? timeZoneId.hashCode() : 0);
		result = 31 * result + timeZone;
		result = 31 * result + ampsWireRating;
		result = 31 * result + ampsUnitRating;
		return result;
	}

    /**
     * Gives the same result as the overload without arguments.
     */
    public String getSelectedCarLabel(String label){
        return getCarLabel(getSelectedCar());
    }

    public CarProfile getSelectedCar()
	{
		return findCar(selectedCar);
	}

	public String getSelectedCarName() {
		CarProfile car = getSelectedCar();
		// An empty description falls back to the default model's description, unlike getCarLabel,
		// which tries make and model next.
		if(car == null || car.getDescription().equals("")) {
		    return ModelInfo.getDefault().getDescription();
		}
		return car.getDescription();
	}

	/**
	 * The label of the car with this id, or the "select a car" label if there is none.
	 */
	public String getCarName(String carId) {
		return getCarLabel(findCar(carId));
	}

	/**
	 * Battery size in kWh of the selected car, or of the default model when no car is selected or
	 * its Wh size is zero.
	 */
	public double getSelectedCarRate() {
		CarProfile car = getSelectedCar();
		if(car == null || car.getBatterySizeWh() == 0) {
			return ModelInfo.getDefault().getBatterySizeKwh();
		}
		return car.getBatterySizeKwh();
	}


	public String getSelectedCarLabel()
	{
		return getCarLabel(getSelectedCar());
	}

	public String getSelectedCarId()
	{
		return selectedCar;
	}

	public ArrayList<String> getCarNames()
	{
		// Null rather than an empty list when the parsed JSON had no cars key; otherwise
		// descriptions are copied in list order with no fallbacks.
		if(cars == null)
		{
			return null;
		}

		ArrayList<String> retVal = new ArrayList<String>();

		for(CarProfile car : cars)
		{
			retVal.add(car.getDescription());
		}

		return retVal;
	}

	public String getGarageId()
	{
		return garageId;
	}

	public boolean isLegacyServer()
	{
		// True for devices parsed from JSON without a policy object, since the JSON constructor
		// picks the server type from that key.
		return serverType == ServerEndpoint.PERL_SERVER_MARCH_2015;
	}

	/**
	 * A set minimal charge counts only when there are no restrictions or they do not restrict the
	 * minimal charge.
	 */
	public boolean hasEffectiveMinimalCharge() {
		if(restrictions != null) {
			return minimalCharge != null && !restrictions.hasMinCharge();
		}
		else {
			return minimalCharge != null;
		}
	}

	public JSONObject toJson()
	{
		return toJson(false);
	}


	public JSONObject toJson(boolean skipUtility)
	{
		JSONObject retVal = new JSONObject();
		try
		{
			retVal.put("ID",                deviceId);
			retVal.put("name",              name);
			retVal.put("address",           address);
			retVal.put("country_code",      countryCode);
			retVal.put("city",              city);
			retVal.put("zip",               zip);
			retVal.put("tzone",             timeZone);
			retVal.put("efficiency",        efficiency);
			retVal.put("garage_id",         getGarageId());
			retVal.put("minimal_charge",         minimalCharge);
			//note: its OK to pass a null cause json interprets that as null not an exception!
			if(selectedCar != null) {
				retVal.put("selected_car", selectedCar);
			}

			// These keys go out only for the newer server type; policy is non-null here for any
			// device built by the JSON constructor or copied from one.
			if(serverType == ServerEndpoint.AZURE_SERVER_MARCH_2015)
			{
				retVal.put("timeZoneId"          ,   this.timeZoneId);
				retVal.put("amps_wire_rating",       ampsWireRating);
				retVal.put("amps_unit_rating",       ampsUnitRating);
				retVal.put("policy",                 policy.toJson());
				retVal.put("info_timestamp",         infoTimestamp);
			}

			if(cars != null)
			{
				JSONArray array = new JSONArray();
				for(CarProfile car : cars)
				{
					array.put(car.toJson());
				}
				retVal.put("cars", array);
			}

			if(restrictions != null)
			{
				retVal.put("restrictions", restrictions.toJson());
			}

			if(coordinates != null) {
				retVal.put("coordinates",coordinates.toJson());
			}

			if(hasLoadGroupId) {
				// Only the key's presence matters: the JSON constructor sets hasLoadGroupId from
				// has(), so an empty value round-trips the flag.
				retVal.put("load_group_id", "");
			}

			retVal.put("is_3phase_input_power", is3PhasePower);

			// Written only when both utility and tariff are set, so a device with just one of them
			// drops it from the output.
			if(!skipUtility && utility != null && tariff != null) {
				JSONObject utilityTariff = new JSONObject();
				utilityTariff.put("utility", utility.toJson());
				utilityTariff.put("tariff", tariff.toJson());
				retVal.put("utility_tariff", utilityTariff);
			}

		}
		catch(JSONException e)
		{
			// The exception is only logged; the method still returns the keys added before the
			// failure.
			e.printStackTrace();
		}

		return retVal;
	}

	public void setSelectedCar(String carId) { selectedCar = carId; }
	public ArrayList<CarProfile> getCars(){return cars;}

	@SneakyThrows
	public Device(JSONObject deviceJson)
	{
		// A policy key marks the newer server format; without it the device counts as legacy and
		// toJson later omits the newer keys.
		serverType = deviceJson.has("policy") ? ServerEndpoint.AZURE_SERVER_MARCH_2015 : ServerEndpoint.PERL_SERVER_MARCH_2015;
		if(deviceJson.has("selected_car")) {
			this.selectedCar = deviceJson.optString("selected_car");
		}

		// The id and zip key names come from JsonUtils.optStringOrDefault; a missing id gives
		// null, while the other optString calls give an empty string.
		deviceId                       =          deviceJson.optString            (JsonUtils.optStringOrDefault(deviceJson, "ID", "id"), null);
		name                           =          deviceJson.optString            ("name");
		address                        =          deviceJson.optString            ("address");
		zip                            =          deviceJson.optString            (JsonUtils.optStringOrDefault(deviceJson, "zipcode", "zip"));
		timeZone                       =          deviceJson.optInt               ("tzone", 0);
		timeZoneId                     =          deviceJson.optString            ("timeZoneId");
		ampsUnitRating                 =          deviceJson.optInt               ("amps_unit_rating");
		ampsWireRating                 =          deviceJson.optInt               ("amps_wire_rating");
		if(deviceJson.has("efficiency"))
			efficiency                 =          deviceJson.optDouble            ("efficiency"); // we don't want to clobber Device constructor default value
		policy                         = new ChargePolicy(deviceJson.optJSONObject("policy"));
		infoTimestamp                  =          deviceJson.optLong              ("info_timestamp");
        if(deviceJson.has("garage_id")) {
			garageId = deviceJson.optString("garage_id");
		}
		// Country code and city keep their empty-string defaults when absent.
		if(deviceJson.has("country_code")) {
			countryCode =  deviceJson.getString("country_code");
		}
		if(deviceJson.has("city")) {
			city =  deviceJson.getString("city");
		}
		if(deviceJson.has("cars"))
		{
			JSONArray carsJson = deviceJson.getJSONArray("cars");
			cars = new ArrayList<CarProfile>();
			for(int i = 0; i < carsJson.length(); i++)
			{
				JSONObject carJson = carsJson.getJSONObject(i);
				cars.add(new CarProfile(carJson));
			}
		}
		if(deviceJson.has("restrictions"))
		{
			restrictions = new AccountSettings(deviceJson.optJSONObject("restrictions"));
		}
		is3PhasePower = deviceJson.optBoolean("is_3phase_input_power", false);

		if(deviceJson.has("coordinates")){
			coordinates = new GeoPoint(deviceJson.optJSONObject("coordinates"));
		}

		hasLoadGroupId = deviceJson.has("load_group_id");

		if(deviceJson.has("minimal_charge")) {
			// Read as the raw integer in thousandths, matching what toJson writes, so no scaling
			// happens here.
			minimalCharge                    = deviceJson.optInt("minimal_charge");
		}

		if(deviceJson.has("utility_tariff")){
			if(deviceJson.getJSONObject("utility_tariff").getJSONObject("utility") != null){
				JSONObject utilityJSON = deviceJson.getJSONObject("utility_tariff").getJSONObject("utility");
				utility = new Utility(utilityJSON);
			}
			if(deviceJson.getJSONObject("utility_tariff").getJSONObject("tariff") != null){
				JSONObject tariffJSON = deviceJson.getJSONObject("utility_tariff").getJSONObject("tariff");
				tariff = new Tariff(tariffJSON);
			}
		}

	}

	public static Device fromJson(JSONObject json) {
		// Null JSON gives a null device instead of throwing.
		return json == null ? null : new Device(json);
	}



	public String getDisplayName()
	{
		return (name == null || name.length() == 0) ? "JuiceNet Device" : name;
	}

	public CarProfile findCar(String id)
	{
		// Null or empty ids and missing or empty lists give null; otherwise the first car with an
		// exactly equal id wins, so duplicate ids resolve to the earliest.
		if(id == null || id.length() == 0 || cars == null || cars.size() == 0)
		{
			return null;
		}

		for(CarProfile car : cars)
		{
			if(id.equals(car.getCarId()))
			{
				return car;
			}
		}

		return null;
	}

	private String getCarLabel(CarProfile profile)
	{
		// Tries in order: no profile or a null description gives the select-a-car text; a
		// non-empty description is used as is; an empty one gives make and model joined by a space
		// when both are non-empty; anything else gives the select-a-car text.
		return profile == null ? BaseJuiceBoxApp.getInstance().getString(selectCarLabelId) : (profile.getDescription() == null ? BaseJuiceBoxApp.getInstance().getString(selectCarLabelId) : (( profile.getDescription() != null && profile.getDescription().length() > 0 ) ? profile.getDescription() : (( profile.getMake() != null && profile.getMake().length() > 0 && profile.getModel() != null && profile.getModel().length() > 0 ) ? profile.getMake() + " " +  profile.getModel() : BaseJuiceBoxApp.getInstance().getString(selectCarLabelId))));
	}
}
