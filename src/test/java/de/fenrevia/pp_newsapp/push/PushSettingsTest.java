/*
 * Checks the push channel screen reached through the drawer together with Android 13's
 * notification permission. A channel that is switched on is saved as a CleverPush topic only once
 * the permission is granted. The test walks three outcomes of confirming in order: denied, already
 * asked, and granted. Each step relies on state the previous one left, such as the permission
 * request already made. Reopening the screen at the end shows the choice was kept.
 */
package de.fenrevia.pp_newsapp.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cleverpush.CleverPush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.AppRun;
import de.fenrevia.pp_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.pp_newsapp.presentation.page.notification.NotificationFragment;
import de.fenrevia.pp_newsapp.purchases.Taps;

/** Push channel settings from the drawer, with Android 13's notification permission. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushSettingsTest {

    @Test
    public void aChannelSwitchedOnAndConfirmedBecomesACleverPushTopic() {
        AppRun.backend();
        AppRun.returningUser("sta");
        ActivityController<MainActivity> app = AppRun.launch();
        ShadowActivity activity = shadowOf(app.get());

        Taps.tap(Taps.drawerSetting("Push-Mitteilungen"));
        Taps.tap(fussballSwitch());
        Taps.tap(Taps.view(R.id.config_confirm));
        // Confirming with a switch on asks for the permission instead of saving; Robolectric
        // records the request and its first permission must be POST_NOTIFICATIONS.
        ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        // denied: nothing is saved and the screen stays
        app.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        AppRun.settle();
        assertTrue(CleverPush.getInstance(app.get()).getSubscriptionTopics().isEmpty());
        // asked once already: confirming again opens the app's system settings
        Taps.tap(Taps.view(R.id.config_confirm));
        // After a denial the app does not ask again but starts the app-details system settings,
        // recognised here only by the intent's action.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, activity.getNextStartedActivity().getAction());

        // Granting on the shadow application makes the permission check pass, so this confirm
        // saves directly without a new request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Taps.tap(Taps.view(R.id.config_confirm));
        // Exactly one topic, sport-fussball, is saved for the one switch turned on, and the
        // settings fragment is gone after saving.
        assertEquals(Collections.singleton("sport-fussball"), CleverPush.getInstance(app.get()).getSubscriptionTopics());
        assertNull(Taps.fragment(app, NotificationFragment.class));

        Taps.tap(Taps.drawerSetting("Push-Mitteilungen"));
        // The list is built anew on reopening, so a checked switch shows the saved state was read
        // back.
        assertTrue(fussballSwitch().isChecked());
    }

    /**
     * Scrolls the configuration list to the Fußball row and answers that row's toggle.
     */
    private static SwitchCompat fussballSwitch() {
        return Taps.row((RecyclerView) Taps.view(R.id.configuration_list), "Fußball")
                .findViewById(R.id.list_item_notification_channel_toggle);
    }
}
