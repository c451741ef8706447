// Stands in for the daltalix measurement library's in-app purchase event.
package de.daltalix.lib;

import java.util.Map;

public class IOLIAPEvent extends IOLEvent {

    public enum IOLIAPEventType {
        Finished
    }

    public final IOLIAPEventType type;

    public IOLIAPEvent(IOLIAPEventType type, String category, String comment, Map<String, String> parameters) {
        super("iap", category, comment, parameters);
        this.type = type;
    }
}
