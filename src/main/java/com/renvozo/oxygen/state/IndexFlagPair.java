/*
 * Pairs an int value with a boolean flag; both are set once at construction and only read
 * afterwards.
 */
package com.renvozo.oxygen.state;

public class IndexFlagPair {
    private int value;
    private boolean flag;

    public IndexFlagPair(int value, boolean flag) {
        this.value = value;
        this.flag = flag;
    }

    public int getValue() {
        return value;
    }

    public boolean getFlag() {
        return flag;
    }
}
