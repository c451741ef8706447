// Stands in for the daltalix IOMB measurement library's view event.
package de.daltalix.lib.iomb;

public class IOLViewEvent {

    public enum IOLViewEventType {
        Appeared
    }

    public final IOLViewEventType type;
    public final String category;
    public final String comment;

    public IOLViewEvent(IOLViewEventType type, String category, String comment) {
        this.type = type;
        this.category = category;
        this.comment = comment;
    }
}
