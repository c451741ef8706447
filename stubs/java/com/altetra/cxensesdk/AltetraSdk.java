// Stands in for the Altetra SDK's entry point: keeps the pushed events and reports each as sent, without sending.
package com.altetra.cxensesdk;

import com.altetra.cxensesdk.model.Event;
import com.altetra.cxensesdk.model.EventStatus;

import java.util.ArrayList;
import java.util.List;

public class AltetraSdk {

    private static AltetraSdk instance;

    private final AltetraConfiguration configuration = new AltetraConfiguration();
    public final List<Event> pushedEvents = new ArrayList<>();
    public DispatchEventsCallback dispatchEventsCallback;

    public static synchronized AltetraSdk getInstance() {
        if (instance == null) {
            instance = new AltetraSdk();
        }
        return instance;
    }

    public AltetraConfiguration getConfiguration() {
        return configuration;
    }

    public void setDispatchEventsCallback(DispatchEventsCallback callback) {
        dispatchEventsCallback = callback;
    }

    public void pushEvents(Event... events) {
        final List<EventStatus> statuses = new ArrayList<>();
        for (Event event : events) {
            pushedEvents.add(event);
            statuses.add(new EventStatus(event.getEventId(), true, null));
        }
        if (dispatchEventsCallback != null) {
            dispatchEventsCallback.onDispatch(statuses);
        }
    }
}
