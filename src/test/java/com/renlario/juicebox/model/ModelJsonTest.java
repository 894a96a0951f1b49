/*
 * Parses state, device and schedule JSON into the model types and checks the values and texts the
 * screens show. A state with a charging block is read as the newer server type and one without as
 * the legacy type, whose energy settings come from the state cache. Device JSON must survive a
 * write and re-read through toJson, and schedule JSON in two formats must give windows, defaults
 * at the day boundaries, and a charging decision at a given unit time.
 */
package com.renlario.juicebox.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renlario.juicebox.CoreTestBase;
import com.renlario.juicebox.R;
import com.renlario.juicebox.network.ServerEndpoint;
import com.renlario.juicebox.util.TimeAgoFormatter;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Proxy;

/** What the screens show from a unit's state, info and schedule answers. */
public class ModelJsonTest extends CoreTestBase {

    /**
     * Single quotes become double quotes, so test JSON needs no escaping in Java strings; the
     * values can hold no apostrophe.
     */
    static JSONObject json(String text) throws Exception {
        return new JSONObject(text.replace('\'', '"'));
    }

    static final String STATE = "{'state':'charging','override_time':0,'show_override':true,'target_time':100,"
            + "'unit_time':50,'update_interval':30,'charging_time_left':-1,'message':'car plugged in','frequency':6001,"
            + "'time_last_ping':1000,'charging':{'amps_current':15.55,'watt_power':3500,'voltage':239.5,"
            + "'wh_energy_at_plugin':3200,'wh_energy':1500,'co2':{'nonstop':2,'actual':1.25}},"
            + "'lifetime':{'wh_energy':90000,'co2':{'nonstop':10,'actual':8}}}";

    @Test
    public void azureStateGivesTheTextsAndEnergyTheStatusPagesShow() throws Exception {
        // Units as the asserts show them: 239.5 V rounds to 240, 3500 W is 3.5 kW, 1500 Wh added
        // is 1.5 kWh, and the total is 3200 + 1500 Wh, 4.7 kWh.
        BoxStatus s = BoxStatus.fromJson(json(STATE));

        assertEquals(ServerEndpoint.AZURE_SERVER_MARCH_2015, s.serverType);
        assertEquals(text(R.string.state_charging), s.getStateText().toString());
        assertEquals(240, s.voltage);
        assertEquals(3.5, s.power, 1e-9);
        assertEquals(4.7, s.getEnergyOf(BoxStatus.EnergyKind.TOTAL), 1e-9);
        assertEquals(1.5, s.getEnergyOf(BoxStatus.EnergyKind.ADDED), 1e-9);
        // A frequency of 6001 reads as 60.01; commas become dots so locales with a decimal comma
        // pass too.
        assertEquals("60.01", s.getFrequencyText().toString().replace(',', '.'));
        assertFalse(s.override);
        // An override_time of 0 means no override, and with target_time 100 against unit_time 50
        // the state counts as time-blocked.
        assertTrue(s.isTimeBlocked());
        assertTrue(s.isPluggedIn());
        assertNull("-1 means no time left known", s.timeLeft);
        // a message about plugging is dropped for the last-seen text of an old ping
        assertEquals(text(R.string.box_state_last_seen_format, TimeAgoFormatter.formatTimeAgo(1000, s.timestamp)), s.message);

        JSONObject error = json(STATE.replace("'charging',", "'error',"));
        // In the error state the total energy is NaN, and in the disconnect state the current text
        // is three dashes.
        assertTrue(Double.isNaN(BoxStatus.fromJson(error).getEnergyOf(BoxStatus.EnergyKind.TOTAL)));
        assertEquals("---", BoxStatus.fromJson(json(STATE.replace("'charging',", "'disconnect',"))).getCurrentText());
    }

    @Test
    public void stateWithoutChargingOrLifetimeIsAnInvalidResponse() throws Exception {
        for (String part : new String[] {"charging", "lifetime"}) {
            // Each run drops one block from a fresh copy of the state, so every missing part is
            // tested alone.
            JSONObject o = json(STATE);
            o.remove(part);
            try {
                BoxStatus.fromJson(o);
                fail(part);
            } catch (Exception e) {
                // Any exception counts only if it carries code 1201.
                assertTrue(JuiceBoxException.isCode(e, 1201));
            }
        }
    }

    @Test
    public void legacyStateReadsTheEnergySettingsKeptInTheStateCache() throws Exception {
        // The legacy state has no plug-in energy of its own, so the values come from the state
        // cache: 2500 Wh gives 2.5 kWh and 7000 gives 7.0.
        StateCache.INSTANCE.getStateSection().putInt(StateCache.energyAtPluginKey, 2500);
        StateCache.INSTANCE.getStateSection().putInt("energy_to_add", 7000);

        BoxStatus s = BoxStatus.fromJson(json("{'state':'plugged','tou_active':1,'override':0,"
                + "'charging':{'power':0},'lifetime':{}}"));

        // The legacy state is told apart by its shape: charging has only power, and lifetime is
        // empty.
        assertEquals(ServerEndpoint.PERL_SERVER_MARCH_2015, s.serverType);
        assertEquals(2.5, s.energyAtPlugin, 1e-9);
        assertEquals(7.0, s.energyToAdd, 1e-9);
        assertTrue("time of use active and not overridden", s.isTimeBlocked());
    }

    @Test
    public void deviceInfoKeepsItsIdZipAndCarsThroughTheBoxCache() throws Exception {
        // The id is a string, so its leading zero stays; the selected car c2 has an empty
        // description, and its label is built from the model's make and the car's model.
        Device d = Device.fromJson(json("{'id':'0123','name':'Garage','zip':'94105','selected_car':'c2',"
                + "'policy':{'name':'p','charge_control_type':'ready_by','user_control_allowed':true},"
                + "'cars':[{'car_id':'c1','description':'Blue','is_3phase_input_power':true,'model_info':" + MODEL + "},"
                + "{'car_id':'c2','description':'','model':'Volt','model_info':" + MODEL.replace("{", "{'make':'Acme',") + "}]}"));

        assertEquals("0123", d.deviceId);
        assertEquals("94105", d.zip);
        assertFalse(d.isLegacyServer());
        assertEquals("Acme Volt", d.getSelectedCarLabel());

        // the cache writes "ID"; reading it back must give the same unit
        Device again = Device.fromJson(d.toJson());
        assertEquals("0123", again.deviceId);
        assertEquals("94105", again.zip);
        assertEquals(2, again.getCars().size());
        assertTrue("the car's own three-phase input", again.getCars().get(0).getThreePhaseInput());
        d.setMinimalCharge(8.04);
        assertEquals(8.04, d.getMinimalCharge(), 1e-9);

        // A device with only an upper-case ID and no policy is legacy and has no car selected.
        assertTrue("no policy marks the legacy server", Device.fromJson(json("{'ID':'9'}")).isLegacyServer());
        assertEquals(text(R.string.box_info_select_car), Device.fromJson(json("{'ID':'9'}")).getSelectedCarLabel());
    }

    /**
     * Car model info shared by both cars; the second gets a make added inside its object.
     */
    static final String MODEL = "{'model_id':'m','description':'d','range_m':300000,'range_city_m':1,"
            + "'range_highway_m':1,'battery_size_wh':60000,'charging_rate_w':7200}";

    @Test
    public void scheduleReadsEndTimesAndReplacesDayBoundariesWithDefaults() throws Exception {
        // Times are minutes of the day: weekday 60 to 420 is 01:00 to 07:00, and weekend ends at
        // 600, 10:00.
        ChargeSchedule s = ChargeSchedule.fromJson(json("{'type':'custom','weekday':{'start':60,'end':420,'car_ready_by':400},"
                + "'weekend':{'start':120,'end':600,'car_ready_by':0}}"));
        assertEquals(60, s.weekday.start);
        assertEquals(420, s.weekday.end);
        assertEquals(600, s.weekend.end);
        assertTrue(s.custom);
        // Equality after a toJson round trip shows the schedule is kept intact.
        assertEquals(s, ChargeSchedule.fromJson(s.toJson()));

        // A window of 0 to 1440 minutes, or 0 to 0, covers the whole or none of the day, so these
        // windows are replaced by the class defaults.
        ChargeSchedule boundary = ChargeSchedule.fromJson(json("{'type':'disabled','weekday':{'start':0,'end':1440},"
                + "'weekend':{'start':0,'end':0}}"));
        assertFalse(boundary.custom);
        assertEquals(ChargeSchedule.defaultWeekdayStart, boundary.weekday.start);
        assertEquals(ChargeSchedule.defaultWeekendEnd, boundary.weekend.end);
        // the older format, without a type, in hours: only windows off the day boundaries make a custom schedule
        assertFalse(ChargeSchedule.fromJson(json("{'weekday':{'start':0,'end':24},'weekend':{'start':0,'end':0}}")).custom);
        assertTrue(ChargeSchedule.fromJson(json("{'weekday':{'start':23,'end':7},'weekend':{'start':0,'end':0}}")).custom);

        // a charging window from 23:00 to 7:00: allowsCharging is false inside it (2:00) and true outside it (noon)
        ChargeSchedule night = ChargeSchedule.fromJson(json("{'type':'custom','weekday':{'start':1380,'end':420},"
                + "'weekend':{'start':1380,'end':420}}"));
        // The unit time in seconds of the day: 2 * 3600 is 02:00 and 12 * 3600 is noon.
        assertFalse(night.allowsCharging(unitAt(2 * 3600)));
        assertTrue(night.allowsCharging(unitAt(12 * 3600)));
    }

    private static Charger unitAt(long unitTime) throws Exception {
        BoxStatus state = BoxStatus.fromJson(json(STATE.replace("'unit_time':50", "'unit_time':" + unitTime)));
        // A dynamic proxy stands for the charger: getState returns the parsed state and every
        // other method returns null, so allowsCharging must need only the state here.
        return (Charger) Proxy.newProxyInstance(Charger.class.getClassLoader(), new Class<?>[]{Charger.class},
                (proxy, method, args) -> method.getName().equals("getState") ? state : null);
    }
}
