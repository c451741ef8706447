// Stands in for the Altetra SDK's credentials provider, which the app implements.
package com.altetra.cxensesdk;

public interface CredentialsProvider {

    String getDmpPushPersistentId();

    String getUsername();

    String getApiKey();
}
