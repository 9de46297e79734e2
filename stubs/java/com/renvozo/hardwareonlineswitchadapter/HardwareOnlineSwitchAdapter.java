package com.renvozo.hardwareonlineswitchadapter;

/**
 * Stand-in for the online hardware-codec switch, which reads a server's per-device setting. No
 * setting has been fetched here, so the switch is not ready and stays off.
 */
public class HardwareOnlineSwitchAdapter {
    private static final HardwareOnlineSwitchAdapter INSTANCE = new HardwareOnlineSwitchAdapter();
    private boolean ready;
    private boolean switchOn;

    public static HardwareOnlineSwitchAdapter getInstance() {
        return INSTANCE;
    }

    public boolean isSwitchOn() {
        return ready && switchOn;
    }

    public boolean isSwitchReady() {
        return ready;
    }
}
