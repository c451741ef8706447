// Stands in for the daltalix measurement library's event base class: what every logged event carries.
package de.daltalix.lib;

import java.util.Map;

public abstract class IOLEvent {

    public final String identifier;
    public final String category;
    public final String comment;
    public final Map<String, String> parameters;

    protected IOLEvent(String identifier, String category, String comment, Map<String, String> parameters) {
        this.identifier = identifier;
        this.category = category;
        this.comment = comment;
        this.parameters = parameters;
    }
}
