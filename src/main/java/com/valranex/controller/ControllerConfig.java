package com.valranex.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * One external controller setting: its name, whether it is on, the pad port it drives (the choice
 * made in the editor), the device name, and the key code that presses each PlayStation button.
 * All settings are kept in the app's preferences, in the manner of VirtualInputSettings.
 */
public class ControllerConfig {
    private static final String prefsName = "prefs_ext_controller_settings";
    /**
     * PlayStation button masks (see VirtualInputController), in the order of the editor's button
     * rows: cross, circle, square, triangle, start, select, up, down, left, right, L1, R1, L2, R2.
     */
    public static final int[] BUTTON_MASKS = {1, 2, 4096, 8192, 4, 8, 16, 32, 64, 128, 16384, 32768, 262144, 524288};

    private String name;
    private boolean enabled;
    private int port;
    private String deviceName;
    // keyCodes[i] presses BUTTON_MASKS[i]; 0 (KEYCODE_UNKNOWN) means no key
    private int[] keyCodes = new int[BUTTON_MASKS.length];

    public ControllerConfig(String name) {
        this.name = name;
        this.enabled = true;
        this.port = 0;
        this.deviceName = "";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The pad port (0 or 1) this setting drives.
     */
    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getKeyCode(int button) {
        return keyCodes[button];
    }

    public void setKeyCode(int button, int keyCode) {
        keyCodes[button] = keyCode;
    }

    /**
     * Returns the PlayStation mask bits of every button assigned to keyCode, or 0 if none.
     */
    public int getButtonMask(int keyCode) {
        int mask = 0;
        for (int i = 0; i < BUTTON_MASKS.length; i++) {
            if (keyCode != KeyEvent.KEYCODE_UNKNOWN && keyCodes[i] == keyCode) {
                mask |= BUTTON_MASKS[i];
            }
        }
        return mask;
    }

    public static List<ControllerConfig> loadAll(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        List<ControllerConfig> configs = new ArrayList<>();
        int count = prefs.getInt("COUNT", 0);
        for (int i = 0; i < count; i++) {
            ControllerConfig config = new ControllerConfig(prefs.getString(i + "_NAME", ""));
            config.enabled = prefs.getBoolean(i + "_ENABLE", true);
            config.port = prefs.getInt(i + "_CHOICE", 0);
            config.deviceName = prefs.getString(i + "_DEVICE", "");
            for (int j = 0; j < BUTTON_MASKS.length; j++) {
                config.keyCodes[j] = prefs.getInt(i + "_KEY" + j, 0);
            }
            configs.add(config);
        }
        return configs;
    }

    public static void saveAll(Context context, List<ControllerConfig> configs) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.putInt("COUNT", configs.size());
        for (int i = 0; i < configs.size(); i++) {
            ControllerConfig config = configs.get(i);
            editor.putString(i + "_NAME", config.name);
            editor.putBoolean(i + "_ENABLE", config.enabled);
            editor.putInt(i + "_CHOICE", config.port);
            editor.putString(i + "_DEVICE", config.deviceName);
            for (int j = 0; j < BUTTON_MASKS.length; j++) {
                editor.putInt(i + "_KEY" + j, config.keyCodes[j]);
            }
        }
        editor.apply();
    }
}
