// Stands in for a measurement of the daltalix IOMB library: keeps its setup and the events logged, sends nothing.
package de.daltalix.lib.iomb.measurements;

import de.daltalix.lib.iomb.IOLViewEvent;
import de.daltalix.lib.iomb.measurements.iomb.IOMBSetup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Measurement {

    public final IOMBSetup setup;
    // Web pages log through IOMBHybridBridge on the web view's JavaScript thread.
    public final List<IOLViewEvent> loggedEvents = Collections.synchronizedList(new ArrayList<>());

    public Measurement(IOMBSetup setup) {
        this.setup = setup;
    }

    public void logEvent(IOLViewEvent event) {
        loggedEvents.add(event);
    }
}
