/*
 * Receives a ProgressData value that describes a download's current state.
 */
package com.renvozo.oxygen.framework.common.api.interfaces;

import com.renvozo.oxygen.framework.common.api.net.ProgressData;

public interface ProgressCallback {
	void onStateChanged(ProgressData data);
}
