/*
 * A pair of experiment ids, one for online and one for offline.
 */
package com.renvozo.library.abtesting;

public interface ABTestingIds {
    int getOnlineId();

    int getOfflineId();
}
