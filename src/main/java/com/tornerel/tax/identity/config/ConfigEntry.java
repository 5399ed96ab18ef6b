package com.tornerel.tax.identity.config;

/** The advertising id and whether the user limits ad tracking. */
public class ConfigEntry {
    public String id;
    public boolean enabled;

    public ConfigEntry(String id, boolean enabled) {
        this.id = id;
        this.enabled = enabled;
    }
}
