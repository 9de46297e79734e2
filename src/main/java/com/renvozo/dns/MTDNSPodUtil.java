/*
 * Static integer state with a -1 unset marker, plus one native string-array call.
 */
package com.renvozo.dns;

public class MTDNSPodUtil {

    private static int unsetValue = -1;

    private static int stateFlag = 1;

    private static int initialValue = unsetValue;

    private static int dnsPodValue = 0;
    private static native String[] nativeGetDNSPodValue();
}
