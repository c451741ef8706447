/*
 * Wraps one TrackingSystem as a row of the tracking list. The reference is fixed at construction
 * and exposed both as a field and through a getter.
 */
package de.fenrevia.pp_newsapp.presentation.page.tracking;

import de.fenrevia.pp_newsapp.data.app.model.firebase.config.TrackingSystem;

/**
 * A switch row of the tracking list.
 */
public class TrackingCellItem {
    public final TrackingSystem trackingSystem;

    public TrackingCellItem(TrackingSystem trackingSystem) {
        this.trackingSystem = trackingSystem;
    }

    public TrackingSystem getTrackingSystem() {
        return trackingSystem;
    }
}
