/*
 * Static shortcuts that report, through the shared adapter singleton, whether the online hardware
 * switch is on and whether it is ready.
 */
package com.renvozo.oxygen.gpucompat;

import com.renvozo.hardwareonlineswitchadapter.HardwareOnlineSwitchAdapter;

public class HardwareSwitch {

	public static boolean isHardwareSwitchOn() {
		return HardwareOnlineSwitchAdapter.getInstance().isSwitchOn();
	}

	public static boolean isHardwareSwitchReady() {
		return HardwareOnlineSwitchAdapter.getInstance().isSwitchReady();
	}
}
