package com.pelvera.internal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Stands in for the location-tips SDK's ConfigManager (served by no registry): the SDK's
 * settings with their defaults, changed by name through setValues (XoneService,
 * ConfigManagerHelper). The SDK's server, which would send other values, is not on this host.
 */
public final class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    public String defaultProximityUuid = "8AEFB031-6C32-486F-825B-E26FA193487D";
    /** "def" (device default), "on" or "off". */
    public String bluetoothEnabled = "def";
    public long permissionCheckIntervalSeconds = 86400;
    public int softDisableCheckWaitTimeMaxSeconds = 86400;
    public long enterExitDelayMilliseconds = 2000;
    public long activityLifecycleDebounceWaitMilliseconds = 1000;
    public int subdividedScanDurationMilliseconds = 2000;
    public boolean significantMotionStrategyEnabled = false;
    public long beaconExitThresholdSeconds = 30;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /** Sets each named setting; an unknown name or a value of the wrong type is refused. */
    public synchronized void setValues(Map<String, Object> values) throws ConfigException {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            try {
                Field field = ConfigManager.class.getField(entry.getKey());
                if (Modifier.isStatic(field.getModifiers())) {
                    throw new ConfigException("Not a setting: " + entry.getKey());
                }
                Object value = entry.getValue();
                Class<?> type = field.getType();
                if (type == String.class && value instanceof String) {
                    field.set(this, value);
                } else if (type == boolean.class && value instanceof Boolean) {
                    field.setBoolean(this, (Boolean) value);
                } else if (type == int.class && value instanceof Number) {
                    field.setInt(this, ((Number) value).intValue());
                } else if (type == long.class && value instanceof Number) {
                    field.setLong(this, ((Number) value).longValue());
                } else {
                    throw new ConfigException("Wrong type for " + entry.getKey() + ": " + value);
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                throw new ConfigException("Not a setting: " + entry.getKey());
            }
        }
    }

    public interface ConfigListener {
        void onChange(ConfigManager newValue, ConfigManager oldValue);
    }

    public static class ConfigException extends Exception {
        public ConfigException(String message) {
            super(message);
        }
    }
}
