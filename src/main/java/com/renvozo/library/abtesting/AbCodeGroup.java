/*
 * Pairs an experiment code with a list of numbers; containsCode does a linear search and treats a
 * null list as empty.
 */
package com.renvozo.library.abtesting;

public class AbCodeGroup {
    protected int code;
    protected int[] codes;

    protected boolean containsCode(int code) {
        if (codes == null) {
            return false;
        }
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == code) {
                return true;
            }
        }
        return false;
    }
}
