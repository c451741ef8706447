// Stands in for the daltalix measurement library's view event of the classic session.
package de.daltalix.lib;

public class IOLViewEvent extends IOLEvent {

    public enum IOLViewEventType {
        Appeared
    }

    public final IOLViewEventType type;

    public IOLViewEvent(IOLViewEventType type, String category, String comment) {
        super("view", category, comment, null);
        this.type = type;
    }
}
