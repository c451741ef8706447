// Stands in for the Altetra SDK's settings: keeps what the app sets.
package com.altetra.cxensesdk;

import java.util.concurrent.TimeUnit;

public class AltetraConfiguration {

    public boolean autoMetaInfoTrackingEnabled;
    public long dispatchPeriodMillis;
    public CredentialsProvider credentialsProvider;

    public void setAutoMetaInfoTrackingEnabled(boolean enabled) {
        autoMetaInfoTrackingEnabled = enabled;
    }

    public void dispatchPeriod(long period, TimeUnit unit) {
        dispatchPeriodMillis = unit.toMillis(period);
    }

    public void setCredentialsProvider(CredentialsProvider provider) {
        credentialsProvider = provider;
    }
}
