// Stands in for the Altetra SDK's user preference (the type of ContentUser.likes and dislikes);
// plain Java, so Moshi handles it without a generated adapter.
package com.altetra.cxensesdk.model;

public class UserPreference {
}
