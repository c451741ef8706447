// Stands in for the Altetra SDK's external user id (type prefix and id) of page-view events.
package com.altetra.cxensesdk.model;

public class ExternalUserId {

    public final String type;
    public final String id;

    public ExternalUserId(String type, String id) {
        this.type = type;
        this.id = id;
    }
}
