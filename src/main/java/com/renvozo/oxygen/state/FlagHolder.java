/*
 * Holds a single boolean set at construction and exposes it read-only.
 */
package com.renvozo.oxygen.state;

public class FlagHolder {
    private boolean flag;

    public FlagHolder(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
