/*
 * Subtype of SdkEventListener that adds no methods of its own.
 */
package com.renvozo.library.analytics.sdk.observer;

import com.renvozo.library.analytics.sdk.plugin.SdkEventListener;

public interface Refreshable extends SdkEventListener {
}
