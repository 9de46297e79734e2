/*
 * Holds the single analytics client together with its SdkConfig, so code that has only the holder,
 * such as the base client's static lookup, can reach both.
 */
package com.renvozo.library.analytics;

import com.renvozo.library.analytics.cloudcontrol.AnalyticsControl;
import com.renvozo.library.analytics.sdk.content.ConfigHolder;
import com.renvozo.library.analytics.sdk.content.SdkConfig;

public interface ClientHolder extends ConfigHolder {

    AnalyticsControl getClient();

    void setClient(AnalyticsControl client);

    /**
     * A plain field-backed holder with no synchronization; the setters and getters only store and
     * return the references.
     */
    class DefaultClientHolder implements ClientHolder {

        protected AnalyticsControl client;
        protected SdkConfig config;

        @Override
        public AnalyticsControl getClient() {
            return client;
        }

        @Override
        public void setClient(AnalyticsControl client) {
            this.client = client;
        }


        @Override
        public void setConfig(SdkConfig config) {
            this.config = config;
        }

        @Override
        public SdkConfig getConfig() {
            return config;
        }
    }

}
