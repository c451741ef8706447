/*
 * Builds the tracking screen's row list from the remote config sections, and reads and writes each
 * system's enabled state through the TrackingRepository. attach stores the view and loads at once.
 * load calls view.setData without a null check, so it must run between attach and detach.
 */
package de.fenrevia.pp_newsapp.presentation.page.tracking;

import com.cleverpush.CleverPush;

import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.TrackingSection;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.TrackingSystem;
import de.fenrevia.pp_newsapp.data.app.repository.tracking.TrackingRepository;
import de.fenrevia.pp_newsapp.util.FlavorConfigurator;

import java.util.ArrayList;
import java.util.List;

public class TrackingPresenter {
    public final TrackingRepository trackingRepository;

    public TrackingPresenter(TrackingRepository trackingRepository) {
        this.trackingRepository = trackingRepository;
    }

    public TrackingView view;

    public void attach(TrackingView view) {
        this.view = view;
        App.getComponent().getDataModule().getTrackingRepository().trackRessort("Tracking Seite");

        load();
    }

    public void detach() {
        view = null;
    }

    /**
     * Fixed list of six ids that the enable-all button switches on. A new list is built on each
     * call.
     */
    public ArrayList<String> getTrackingPlatforms() {
        ArrayList<String> trackingPlatforms = new ArrayList<>();
        trackingPlatforms.add("ivw");
        trackingPlatforms.add("googleAndFirebaseAnalytics");
        trackingPlatforms.add("googleAnalytics");
        trackingPlatforms.add("cleverpush");
        trackingPlatforms.add("alteTra");
        trackingPlatforms.add("firebaseCrashlytics");
        return trackingPlatforms;
    }

    public void load() {
        List<Object> items = new ArrayList<>();
        FirebaseDataHolder dataHolder = App.getFirebaseDataHolder();

        List<TrackingSection> sections = dataHolder.config.trackingSections;
        for (TrackingSection section : sections) {
            items.add(section);

            List<TrackingSystem> systems = section.getSystems();
            for (TrackingSystem trackingSystem : systems) {
                String sourcePointIvwGrant = FlavorConfigurator.Companion.configuration().sourcePointIvwGrant();
                // An id that equals the flavor's sourcePointIvwGrant, ignoring case, is renamed to
                // "ivw" on the TrackingSystem object itself. Its state is then read and stored
                // under that key.
                if (trackingSystem.getId().equalsIgnoreCase(sourcePointIvwGrant)) {
                    trackingSystem.setId("ivw");
                }

                // The selected flag is refreshed from the repository on every load, overwriting
                // any earlier value.
                boolean isTrackingEnabled = trackingRepository.isTrackingEnabled(trackingSystem.getId());
                trackingSystem.setSelected(isTrackingEnabled);

                items.add(createItem(trackingSystem));
            }
        }
        view.setData(items);
    }

    public TrackingCellItem createItem(TrackingSystem trackingSystem) {
        TrackingCellItem item = new TrackingCellItem(trackingSystem);
        return item;
    }

    public void setTrackingEnabled(String id, boolean enabled) {
        trackingRepository.setTrackingEnabled(
                App.getApplication().getApplicationContext(), id, enabled);
        // Only the cleverpush id, ignoring case, also passes the consent to the CleverPush SDK.
        // Other ids are stored in the repository alone.
        if (id.equalsIgnoreCase("cleverpush")) {
            CleverPush.getInstance(App.getApplication())
                    .setTrackingConsent(enabled);
        }
    }
}
