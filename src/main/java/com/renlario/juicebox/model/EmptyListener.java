/*
 * Implements Charger.StateListener with empty bodies, so a subclass overrides only the callbacks
 * it needs, and an instance can be passed wherever a listener is required but its events should be
 * ignored.
 */
package com.renlario.juicebox.model;

public class EmptyListener implements Charger.StateListener {

    @Override
    public void onConnected(Charger charger) {

    }

    @Override
    public void onResponse(Charger charger, ChargeSchedule schedule) {

    }

    @Override
    public void onStatus(Charger charger, Charger.ConnectionState state) {

    }

    @Override
    public void onFailure(Charger charger, Exception ex) {

    }

    @Override
    public void onFlagsChanged(JuiceBoxDevice box, int packetType) {

    }

    @Override
    public void onDisconnected(Charger charger) {

    }

    @Override
    public void onStateUpdated(Charger charger, BoxStatus state) {

    }

    @Override
    public void onUpdate(Charger charger, Device device) {

    }
}
