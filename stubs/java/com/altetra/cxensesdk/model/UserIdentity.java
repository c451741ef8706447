// Stands in for the Altetra SDK's user identity (type prefix and id) of performance and conversion events;
// plain Java, so Moshi reads and writes its fields without a generated adapter.
package com.altetra.cxensesdk.model;

public class UserIdentity {

    public final String type;
    public final String id;

    public UserIdentity(String type, String id) {
        this.type = type;
        this.id = id;
    }
}
