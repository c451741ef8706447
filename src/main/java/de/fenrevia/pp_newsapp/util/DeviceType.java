package de.fenrevia.pp_newsapp.util;

/**
 * raw is the value of the resource integer device_type for this kind of device.
 */
public enum DeviceType {
    /**
     * When adding a kind, keep raw equal to the device_type resource value for it.
     */
    Phone(0),
    Tablet(1);

    private final int raw;

    DeviceType(int raw) {
        this.raw = raw;
    }

    public int getRaw() {
        return raw;
    }
}
