// Stands in for the daltalix measurement library's login event.
package de.daltalix.lib;

import java.util.Map;

public class IOLLoginEvent extends IOLEvent {

    public enum IOLLoginEventType {
        Succeeded,
        Failed
    }

    public final IOLLoginEventType type;

    public IOLLoginEvent(IOLLoginEventType type, String category, String comment, Map<String, String> parameters) {
        super("login", category, comment, parameters);
        this.type = type;
    }
}
