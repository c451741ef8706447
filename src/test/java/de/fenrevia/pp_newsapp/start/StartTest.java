/*
 * Runs the app's start-up paths against stub backends. These cover first-run onboarding with
 * edition choice and notification permission, a config that fails to load or forces an update, a
 * tap on the splash sponsor image, and missing or lost network. Tests steer the app through the
 * stub.backend.url system property. backendWithConfig points that property at a second backend
 * serving a changed config. The After method points it back at the shared backend and stops the
 * second one, so later tests see the shared one again. Most tests end by checking the start page
 * texts of their edition.
 */
package de.fenrevia.pp_newsapp.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.AppRun;
import de.fenrevia.pp_newsapp.presentation.page.configurations.ConfigurationRessortFragment;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.pp_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.pp_newsapp.presentation.page.main.ui.main.MainFragment;
import de.fenrevia.pp_newsapp.presentation.page.noconnection.NoConnectionFragment;
import de.fenrevia.pp_newsapp.presentation.page.updateapp.UpdateAppFragment;
import stubs.StubBackend;

/** Config load and its retry, splash, first-run onboarding, forced update, no connection. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class StartTest {

    /**
     * Set only by tests that need a changed config; a fresh instance per test leaves it null
     * otherwise.
     */
    private StubBackend otherBackend;

    @After
    public void backToTheSharedBackend() {
        // Runs even when a test fails midway, undoing both a second backend's URL and the closed
        // port set by the unreachable-server test.
        System.setProperty("stub.backend.url", AppRun.backend().url());
        if (otherBackend != null) {
            otherBackend.stop();
        }
    }

    @Test
    public void freshInstallGoesThroughOnboardingToTheStartPage() {
        // Without returningUser the app runs as a fresh install and first shows a dialog whose
        // positive button starts the onboarding.
        AppRun.backend();
        MainActivity activity = AppRun.launch().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        assertTrue(AppRun.visibleTexts().containsAll(List.of("Bitte wählen Sie Ihre Ausgabe", "Stadtausgabe", "Landkreisausgabe")));
        activity.onBackPressed(); // swallowed: the onboarding can't be skipped
        assertTrue(activity.getTopFragment() instanceof ConfigurationRessortFragment);
        RecyclerView editions = top(activity).findViewById(R.id.configuration_list);
        // The LAND_START check at the end depends on this row choice.
        editions.getChildAt(1).performClick(); // Landkreisausgabe
        top(activity).findViewById(R.id.config_confirm).performClick();
        AppRun.settle();
        assertTrue(AppRun.visibleTexts().contains("Worüber möchten Sie informiert werden?"));
        // This confirm on the topics screen asks for the permission; the grant is set on the
        // shadow application before the result callback, so any check made inside it sees the
        // permission granted.
        top(activity).findViewById(R.id.config_confirm).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        AppRun.settle();
        assertStartPage(activity, LAND_START);
    }

    @Test
    public void anUnreachableConfigServerFallsBackToTheStoredConfig() throws Exception {
        AppRun.backend();
        AppRun.returningUser("sta");
        // Port 0 yields a free port and closing the socket leaves nothing listening, so config
        // requests are refused; the app must then use its stored config without showing the error
        // view.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("stub.backend.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
        MainActivity activity = AppRun.launch().get();
        assertEquals(View.GONE, activity.findViewById(R.id.firebase_error_container).getVisibility());
        assertNotNull(App.getFirebaseDataHolder());
    }

    @Test
    public void configLoadErrorShowsRetryAndRetryRecoversOnceTheBackendIsUp() throws Exception {
        AppRun.backend();
        AppRun.returningUser("sta");
        // splashDuration becomes the text soon instead of a number, which makes the config load
        // fail and shows the retry view.
        otherBackend = backendWithConfig("\"splashDuration\":0", "\"splashDuration\":\"soon\"");
        MainActivity activity = AppRun.launch().get();
        View error = activity.findViewById(R.id.firebase_error_container);
        assertEquals(View.VISIBLE, error.getVisibility());
        // The URL is pointed back at the working backend so the later retry can load a good
        // config.
        System.setProperty("stub.backend.url", AppRun.backend().url());

        disconnectNetwork(); // still offline: retry only tells so and loads nothing
        error.findViewById(R.id.retry_button).performClick();
        AppRun.settle();
        assertEquals(View.VISIBLE, error.getVisibility());

        AppRun.connectNetwork();
        error.findViewById(R.id.retry_button).performClick();
        AppRun.settle();
        assertEquals(View.GONE, error.getVisibility());
        assertStartPage(activity, STA_START);
    }

    @Test
    public void tapOnTheSplashSponsorImageOpensItsLink() throws Exception {
        AppRun.backend();
        AppRun.returningUser("sta");
        // A splash duration of 3 keeps the splash up long enough for the sponsor to be tapped.
        otherBackend = backendWithConfig("\"splashDuration\":0", "\"splashDuration\":3");
        AppRun.connectNetwork();
        AppRun.installProviders();
        // Built directly from a launcher intent instead of AppRun.launch, so the test can act
        // while the splash still shows.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
        View sponsor = activity.findViewById(R.id.click_area_ad);
        // Up to 300 rounds, each moving the main looper 5 ms and sleeping 15 ms of real time,
        // until the sponsor view exists and has a tag.
        for (int i = 0; i < 300 && (sponsor == null || sponsor.getTag() == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            Thread.sleep(15);
            sponsor = activity.findViewById(R.id.click_area_ad);
        }
        sponsor.performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The link comes from the second backend, whose URL differs from the shared one.
        assertEquals(otherBackend.url() + "/pages/aktion.html", browser.getDataString());
        AppRun.settle();
        assertStartPage(activity, STA_START);
    }

    @Test
    public void minimumVersionAboveThisBuildOpensTheUpdateScreen() throws Exception {
        AppRun.backend();
        AppRun.returningUser("sta");
        // The assertions need 566 to be above this build's version and 565 not, so only the first
        // forces the update screen.
        otherBackend = backendWithConfig("\"minCompatibleVersionAndroid\":\"1\"", "\"minCompatibleVersionAndroid\":\"566\"");
        MainActivity activity = AppRun.launch().get();
        assertTrue(activity.getTopFragment() instanceof UpdateAppFragment);
        assertTrue(AppRun.visibleTexts().containsAll(List.of("Neue Version verfügbar", "Bitte aktualisieren Sie die App, um weiterzulesen.")));
        top(activity).findViewById(R.id.update_app_button).performClick();
        // The update button opens the store listing through a market URI with the app's package.
        assertEquals("market://details?id=de.echo.newsapp", shadowOf(activity).getNextStartedActivity().getDataString());

        // Each value is set straight on the loaded config and checked without relaunching; 4.9 and
        // null must not force an update either.
        for (String notAbove : new String[] {"565", "4.9", null}) {
            App.getFirebaseDataHolder().config.minCompatibleVersionAndroid = notAbove;
            assertFalse(notAbove, ConfigurationManager.getInstance().checkIfShouldForceUpdate());
        }
    }

    @Test
    public void startWithoutNetworkShowsNoConnectionAndRetryRestartsIntoTheStartPage() {
        AppRun.backend();
        AppRun.returningUser("sta");
        disconnectNetwork();
        AppRun.installProviders();
        // Built directly with the launcher intent, after cutting the network and installing
        // providers first.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
        AppRun.settle();
        assertTrue(activity.getTopFragment() instanceof NoConnectionFragment);
        assertTrue(AppRun.visibleTexts().containsAll(List.of("Keine Verbindung zum Internet.", "Erneut versuchen")));

        top(activity).findViewById(R.id.error_button).performClick(); // still offline: nothing happens
        AppRun.settle();
        assertTrue(activity.getTopFragment() instanceof NoConnectionFragment);
        assertFalse(activity.isFinishing());

        AppRun.connectNetwork();
        top(activity).findViewById(R.id.error_button).performClick();
        AppRun.settle();
        // With the network back, retry finishes the activity and starts a new one; that started
        // intent is built into a fresh activity, which must reach the start page.
        assertTrue(activity.isFinishing());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        AppRun.settle();
        assertStartPage(restarted, STA_START);
    }

    @Test
    public void losingTheNetworkOnTheStartPageShowsNoConnectionAndRetryReturns() {
        AppRun.backend();
        AppRun.returningUser("sta");
        MainActivity activity = AppRun.launch().get();
        assertStartPage(activity, STA_START);
        disconnectNetwork();
        // Changing the shadow capabilities sends no event, so the connectivity broadcast with
        // EXTRA_NO_CONNECTIVITY is sent by hand.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        AppRun.settle();
        assertTrue(activity.getTopFragment() instanceof NoConnectionFragment);

        AppRun.connectNetwork();
        top(activity).findViewById(R.id.error_button).performClick();
        AppRun.settle();
        // Unlike at launch, retry here returns to MainFragment within the same activity.
        assertTrue(activity.getTopFragment() instanceof MainFragment);
        assertStartPage(activity, STA_START);
    }

    /** A second stub backend serving the bundled config with one value changed; the stand-ins use it. */
    private static StubBackend backendWithConfig(String value, String changed) throws Exception {
        // The bundled default config is read relative to the working directory; replace swaps
        // every exact occurrence of value, and if value is absent the config is served unchanged.
        String config = new String(Files.readAllBytes(Paths.get("src/main/assets/remote_config_defaults.json")), StandardCharsets.UTF_8);
        File file = File.createTempFile("remote_config", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), config.replace(value, changed).getBytes(StandardCharsets.UTF_8));
        // The config property is set only around start and cleared in finally, even when start
        // throws; the URL property keeps pointing at the new backend until the After method.
        System.setProperty("stub.backend.config", file.getPath());
        try {
            // Port 0 lets the system choose a free port.
            StubBackend backend = StubBackend.start(0);
            System.setProperty("stub.backend.url", backend.url());
            return backend;
        } finally {
            System.clearProperty("stub.backend.config");
        }
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
    }

    private static void disconnectNetwork() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Empty capabilities on the active network make it look offline while the network itself
        // still exists.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
    }

    private static View top(MainActivity activity) {
        Fragment fragment = activity.getTopFragment();
        // A missing top fragment fails here with an assertion instead of a NullPointerException at
        // findViewById.
        assertNotNull(fragment);
        return fragment.getView();
    }

    /** Tab strip, the start ressort's first teasers (stubs/backend/data) and tab bar of the editions "sta" and "land". */
    private static final List<String> STA_START = List.of("Start", "Lokales", "Politik", "Kultur",
            "Stadtrat beschließt den Haushalt", "Wochenmarkt zieht auf den Domplatz", "Merkliste", "Konto");
    /**
     * The land edition expects other tabs and a single teaser.
     */
    private static final List<String> LAND_START = List.of("Start", "Landkreis", "Politik", "Sport",
            "Kreistag wählt neuen Landrat", "Merkliste", "Konto");

    private static void assertStartPage(MainActivity activity, List<String> expected) {
        // The logo must be shown and every expected text visible; other texts on screen are
        // allowed.
        assertTrue(activity.findViewById(R.id.actionbar_logo).isShown());
        List<String> texts = AppRun.visibleTexts();
        assertTrue(texts.toString(), texts.containsAll(expected));
    }
}
