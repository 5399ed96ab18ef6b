package com.tornerel.tax.identity.config;

/** The advertising id and whether the user limits ad tracking. */
public class ConfigEntry {
    public String id;
    public boolean limitAdTracking;

    public ConfigEntry(String id, boolean limitAdTracking) {
        this.id = id;
        this.limitAdTracking = limitAdTracking;
    }
}
