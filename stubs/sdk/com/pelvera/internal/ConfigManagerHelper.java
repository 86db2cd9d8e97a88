package com.pelvera.internal;

import com.pelvera.internal.utilities.DebugLog;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stands in for the location-tips SDK's ConfigManagerHelper (served by no registry): loads the
 * settings the SDK saved (files/pelvera_config.json of the running service) into ConfigManager.
 * Without such a file the defaults stay.
 */
final class ConfigManagerHelper {
    private ConfigManagerHelper() {
    }

    static void loadConfigManagerFromDisk() {
        XoneService service = XoneService.getInstance();
        if (service == null) {
            return;
        }
        File file = new File(service.getFilesDir(), "pelvera_config.json");
        if (!file.isFile()) {
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            JSONObject json = new JSONObject(new String(data, 0, read, "UTF-8"));
            Map<String, Object> values = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, json.get(key));
            }
            ConfigManager.getInstance().setValues(values);
        } catch (Exception e) {
            DebugLog.e("ConfigManagerHelper", "Could not load the saved configuration", e);
        }
    }
}
