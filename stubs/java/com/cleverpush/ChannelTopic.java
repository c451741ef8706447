// Stand-in for the CleverPush SDK's channel topic, read with Gson from the stub backend's topics list.
package com.cleverpush;

public class ChannelTopic {

    private String id;
    private String name;
    private String parentTopicId;
    private boolean defaultUnchecked;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    // Null for a root topic.
    public String getParentTopicId() {
        return parentTopicId;
    }

    public boolean getDefaultUnchecked() {
        return defaultUnchecked;
    }
}
