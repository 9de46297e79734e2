package com.renvozo.stubs;

import java.util.function.BooleanSupplier;

/**
 * Waits for work done on other threads (uploads, requests).
 */
public final class Poll {
    private Poll() {
    }

    public static boolean until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }
}
