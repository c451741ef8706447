/*
 * Checks the tracking path. Opening the drawer must produce an event in each tracking library. The
 * privacy screen's switches must turn off both the stored flags and the consent checks, so that
 * the same action then produces no events. MauTracker must find a month key due once per calendar
 * month. Each library's test double records its events, and the tests search those lists or count
 * them before and after an action.
 */
package de.fenrevia.pp_newsapp.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import com.altetra.cxensesdk.AltetraSdk;
import com.altetra.cxensesdk.model.PerformanceEvent;
import com.cleverpush.CleverPush;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import de.daltalix.lib.IOLSession;
import de.daltalix.lib.IOLSessionType;
import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.AppRun;
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.pp_newsapp.flavor.ConsentManagement;
import de.fenrevia.pp_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.pp_newsapp.presentation.page.tracking.TrackingFragment;
import de.fenrevia.pp_newsapp.util.MauTracker;

/** The privacy switches, an event's way to the trackers, the MAU counter's month rule. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TrackingTest {

    /**
     * Each entry is both the tag of a switch on the privacy screen and the preference key that
     * switch writes; the tests rely on both uses.
     */
    private static final String[] SYSTEMS = {"ivw", "googleAndFirebaseAnalytics", "alteTra", "cleverpush"};
    private static final String DRAWER_OPENED = "öffnen_hh_menü";
    private final IOLSession iol = IOLSession.getSessionForType(IOLSessionType.SZM);
    private MainActivity activity;

    @Before
    public void returningUserWhoConsented() {
        AppRun.backend();
        AppRun.returningUser("sta");
        // The consent dialog of the earlier run gave CleverPush its own consent too.
        CleverPush.getInstance(RuntimeEnvironment.getApplication()).setTrackingConsent(true);
    }

    /**
     * Ends the IOL session and clears its custom consent, so that neither carries into the next
     * test.
     */
    @After
    public void endTheMeasurementSession() {
        iol.terminateSession();
        iol.setCustomConsent(null);
    }

    @Test
    public void openingTheDrawerIsReportedToEveryTracker() {
        activity = AppRun.launch().get();
        // The Altetra list is counted before the action, so only events pushed by opening the
        // drawer are searched.
        int altetraBefore = AltetraSdk.getInstance().pushedEvents.size();
        openDrawer();

        // The first Firebase event with the drawer name must carry the region and the login status
        // as string parameters.
        FirebaseAnalytics.LoggedEvent firebase = firebaseEvents().stream()
                .filter(e -> e.name.equals(DRAWER_OPENED)).findFirst().orElseThrow();
        assertEquals("Stadtausgabe", firebase.params.getString("appRegion"));
        assertEquals("false", firebase.params.getString("loginStatus"));
        assertTrue(cleverPushEvents().contains(DRAWER_OPENED));
        assertTrue(AltetraSdk.getInstance().pushedEvents.subList(altetraBefore, AltetraSdk.getInstance().pushedEvents.size())
                .stream().anyMatch(e -> e instanceof PerformanceEvent && DRAWER_OPENED.equals(e.getEventId())));
        assertTrue(iolEvents().contains(DRAWER_OPENED));
    }

    @Test
    public void privacySwitchesTurnTrackingAndConsentOff() {
        activity = AppRun.launch().get();
        openDrawer();
        Screen.tap("EINSTELLUNGEN");
        Screen.tap("Datenschutz-Einstellungen");
        TrackingFragment privacy = (TrackingFragment) activity.getTopFragment();
        // Every switch must start on, since the user consented, and one click turns each off.
        for (String system : SYSTEMS) {
            CompoundButton toggle = privacy.requireView().findViewWithTag(system);
            assertTrue(system, toggle.isChecked());
            toggle.performClick();
        }
        AppRun.settle();

        SharedPreferencesModule prefs = App.getComponent().getDataModule().getSharedPreferencesModule();
        ConsentManagement consent = App.getComponent().getDataModule().getConsentManagement();
        for (String system : SYSTEMS) {
            // With true as the default, a missing key fails the check, so each key must have been
            // written as false.
            assertFalse(system, prefs.getBooleanSynchronously(system, true));
        }
        assertFalse(consent.isFirebaseAnalyticsTrackingActivated() || consent.isIVWTrackingActivated()
                || consent.isPianoTrackingActivated() || consent.isCleverpushTrackingActivated());
        assertFalse(CleverPush.getInstance(activity).hasTrackingConsent());

        // Back on the main screen, the counts taken next are the baseline that opening the drawer
        // again must not change.
        activity.onBackPressed();
        AppRun.settle();
        int firebaseBefore = firebaseEvents().size();
        int cleverPushBefore = cleverPushEvents().size();
        int altetraBefore = AltetraSdk.getInstance().pushedEvents.size();
        int iolBefore = iol.loggedEvents.size();
        openDrawer();
        assertEquals(firebaseBefore, firebaseEvents().size());
        assertEquals(cleverPushBefore, cleverPushEvents().size());
        assertEquals(altetraBefore, AltetraSdk.getInstance().pushedEvents.size());
        assertEquals(iolBefore, iol.loggedEvents.size());
    }

    @Test
    public void mauCounterIsDueOncePerCalendarMonth() {
        // Keys have the form month/year, with Calendar.MONTH counting from 0. For month m and year
        // y now, m/y is not due, m/(y-1) is, and the previous month is; in January, add(MONTH, -1)
        // also lowers the year, giving 11/(y-1).
        MauTracker mau = new MauTracker();
        Calendar now = Calendar.getInstance();
        assertFalse(mau.shouldTrack(now.get(Calendar.MONTH) + "/" + now.get(Calendar.YEAR)));
        assertTrue(mau.shouldTrack(now.get(Calendar.MONTH) + "/" + (now.get(Calendar.YEAR) - 1)));
        now.add(Calendar.MONTH, -1);
        assertTrue(mau.shouldTrack(now.get(Calendar.MONTH) + "/" + now.get(Calendar.YEAR)));
    }

    private void openDrawer() {
        activity.findViewById(R.id.hh_icon).performClick();
        AppRun.settle();
    }

    /**
     * These helpers read through activity, so they need a launched activity first.
     */
    private List<FirebaseAnalytics.LoggedEvent> firebaseEvents() {
        return FirebaseAnalytics.getInstance(activity).getLoggedEvents();
    }

    private List<String> cleverPushEvents() {
        return CleverPush.getInstance(activity).getTrackedEvents().stream().map(e -> e.name).collect(Collectors.toList());
    }

    private List<String> iolEvents() {
        return iol.loggedEvents.stream().map(e -> e.identifier).collect(Collectors.toList());
    }
}
