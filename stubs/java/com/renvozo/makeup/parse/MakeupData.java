package com.renvozo.makeup.parse;

/**
 * Stand-in for the makeup engine's parsed makeup part (libmtmakeup3): the renderers hand its native
 * handle on. Nothing parses makeup parts through this engine here, so no part has native data.
 */
public class MakeupData {
    private long nativeInstance;

    public long nativeInstance() {
        return nativeInstance;
    }
}
