// Stand-in for the platform type com.melvaza.livesite.model.mobile.Device: a device type a resource is served to
package com.melvaza.livesite.model.mobile;

import java.util.ArrayList;
import java.util.List;

public class Device {

    /** The kinds of device a site can target. */
    public enum DeviceType {
        desktop,
        tablet,
        phone
    }

    private String type;

    public Device() {
    }

    public Device(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** One device for each device type. */
    public static List<Device> buildForAllDeviceTypes() {
        List<Device> devices = new ArrayList<Device>();
        for (DeviceType t : DeviceType.values()) {
            devices.add(new Device(t.name()));
        }
        return devices;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Device && String.valueOf(type).equals(String.valueOf(((Device) o).type));
    }

    @Override
    public int hashCode() {
        return String.valueOf(type).hashCode();
    }
}
