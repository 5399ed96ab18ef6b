/*
 * Holds an id string and a flag saying whether it is enabled.
 */
package com.tornerel.tax.util.device;

public class DeviceAdapter {
    public String id;
    public boolean enabled;

    public DeviceAdapter(String id, boolean enabled) {
        this.id = id;
        this.enabled = enabled;
    }
}
