// Stands in for the Altetra SDK's callback that reports the outcome of dispatched events.
package com.altetra.cxensesdk;

import com.altetra.cxensesdk.model.EventStatus;

import java.util.List;

public interface DispatchEventsCallback {

    void onDispatch(List<EventStatus> eventStatuses);
}
