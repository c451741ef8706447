// Stands in for the daltalix measurement library's custom event, identified by its name.
package de.daltalix.lib;

import java.util.Map;

public class IOLCustomEvent extends IOLEvent {

    public IOLCustomEvent(String name, String category, String comment, Map<String, String> parameters) {
        super(name, category, comment, parameters);
    }
}
