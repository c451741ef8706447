// Stand-in for the CleverPush SDK's notification (as delivered, and as kept for the push inbox).
package com.cleverpush;

import java.util.Map;

public class Notification {

    private final String id;
    private final String title;
    private final String text;
    private final String url;
    private final String mediaUrl;
    private String createdAt;
    private final Map<String, Object> customData;

    // createdAt is an ISO 8601 date (like "2024-05-01T08:30:00.000Z"); when null, delivery sets it.
    public Notification(String id, String title, String text, String url, String mediaUrl, String createdAt,
                        Map<String, Object> customData) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.url = url;
        this.mediaUrl = mediaUrl;
        this.createdAt = createdAt;
        this.customData = customData;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public Map<String, Object> getCustomData() {
        return customData;
    }
}
