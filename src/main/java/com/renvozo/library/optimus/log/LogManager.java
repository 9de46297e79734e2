package com.renvozo.library.optimus.log;

/**
 * Switches a Logger's debug and info output on and off.
 */
public class LogManager {

    public static void enable(Logger logger) {
        logger.enabled = true;
    }

    public static void disable(Logger logger) {
        logger.enabled = false;
    }
}
