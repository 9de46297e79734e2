/*
 * Callbacks that receive the full AB code string after a fetch or a change.
 */
package com.renvozo.library.abtesting;

public interface ABTestingCodeListener {
    void onCodeReceived(String ab_codes);

    void onCodeChanged(String ab_codes);
}
