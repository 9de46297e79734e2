package com.renvozo.flymedia.glx;

/**
 * Stand-in for the flymedia GL framework's globals: the running application and its graphics,
 * set by the backend when it creates a GL view.
 */
public class Glx {
    public static Application app;
    public static Graphics graphics;
}
