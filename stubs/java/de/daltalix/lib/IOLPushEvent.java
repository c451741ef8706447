// Stands in for the daltalix measurement library's push event.
package de.daltalix.lib;

import java.util.Map;

public class IOLPushEvent extends IOLEvent {

    public enum IOLPushEventType {
        Received
    }

    public final IOLPushEventType type;

    public IOLPushEvent(IOLPushEventType type, String category, String comment, Map<String, String> parameters) {
        super("push", category, comment, parameters);
        this.type = type;
    }
}
