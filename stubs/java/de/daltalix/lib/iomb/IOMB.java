// Stands in for the daltalix IOMB measurement library's entry point: creates measurements that keep their events.
package de.daltalix.lib.iomb;

import de.daltalix.lib.iomb.measurements.Measurement;
import de.daltalix.lib.iomb.measurements.iomb.IOMBSetup;
import io.reactivex.Single;

public final class IOMB {

    // The latest created measurement; IOMBHybridBridge logs web pages' events to it.
    static volatile Measurement currentMeasurement;

    public static Single<Measurement> create(IOMBSetup setup) {
        return Single.fromCallable(() -> {
            final Measurement measurement = new Measurement(setup);
            currentMeasurement = measurement;
            return measurement;
        });
    }
}
