/*
 * Builds the pair of AB-test ids handed to the testing library: getCodes passes 3003 and 3002 to
 * createCodes, which wraps each in an AbCode whose test code is -1.
 */
package com.renvozo.oxygen.common.abtest;

import android.support.annotation.NonNull;

import com.renvozo.library.abtesting.ABTestingIds;

public class AbTestCodes {

    public static ABTestingIds[] getCodes() {
        return createCodes(3003, 3002);
    }

    @NonNull
    private static ABTestingIds[] createCodes(int onlineCode, int offlineCode) {
        return new ABTestingIds[] {new AbCode(-1, onlineCode), new AbCode(-1, offlineCode)};
    }

    public static class AbCode implements ABTestingIds {

        private int testCode;
        private int finalCode;

        public AbCode(int testCode, int finalCode) {
            this.testCode = testCode;
            this.finalCode = finalCode;
        }

        @Override
        public int getOnlineId() {
            return finalCode;
        }

        /**
         * The offline id comes from testCode and the online id from finalCode, so both codes from
         * getCodes report -1 offline and 3003 or 3002 online.
         */
        @Override
        public int getOfflineId() {
            return testCode;
        }

        @Override
        public String toString() {
            return "ABCode{" +
                    "testCode=" + testCode +
                    ", finalCode=" + finalCode +
                    '}';
        }
    }
}
