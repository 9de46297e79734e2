package com.renvozo.library.renderarch.arch;

/**
 * Output size of a renderer: width a, height b.
 */
public class g_2 {
    public int a;
    public int b;

    public g_2(int width, int height) {
        a = width;
        b = height;
    }
}
