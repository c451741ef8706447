package de.fenrevia.pp_newsapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.CookieManager;
import android.webkit.RoboCookieManager;
import android.webkit.ValueCallback;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCookieManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.cleverpush.CleverPush;

import de.fenrevia.pp_newsapp.presentation.page.main.MainActivity;
import retrofit2.Retrofit;
import stubs.StubBackend;

/** The host's part: the stub backend, the launcher intent, the main looper, what is on the screen. */
public final class AppRun {

    private static StubBackend backend;

    static {
        // Retrofit hands enqueue callbacks to the main thread only where it sees Android's VM.
        String vm = System.getProperty("java.vm.name");
        // Retrofit picks its platform once, when it is first used. The Builder must be created
        // while the name reads Dalvik, and restoring the name afterwards keeps that choice.
        System.setProperty("java.vm.name", "Dalvik");
        new Retrofit.Builder();
        System.setProperty("java.vm.name", vm);
    }

    private AppRun() {
    }

    /** Robolectric's own TabHost shadow keeps tabs out of the TabWidget; these let TabHost run as on Android. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /**
     * Empty for the same reason: TabSpec runs its real code.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * Android's CookieManager may be called from any thread; Robolectric's keeps its cookies in a
     * plain list, so the host hands out one whose calls take turns (a new one whenever Robolectric
     * resets its own between tests).
     */
    @Implements(CookieManager.class)
    public static class ThreadSafeCookieManager extends ShadowCookieManager {
        private static CookieManager robolectrics;
        private static CookieManager instance;

        @Implementation
        protected static synchronized CookieManager getInstance() {
            // Compares by identity. The first call also takes this branch, because robolectrics
            // starts as null.
            if (robolectrics != ShadowCookieManager.getInstance()) {
                robolectrics = ShadowCookieManager.getInstance();
                // Every override locks the same wrapper, so no call sees the cookie list while
                // another call is changing it.
                instance = new RoboCookieManager() {
                    @Override public synchronized void setCookie(String url, String value) { super.setCookie(url, value); }
                    @Override public synchronized void setCookie(String url, String value, ValueCallback<Boolean> callback) { super.setCookie(url, value, callback); }
                    @Override public synchronized String getCookie(String url) { return super.getCookie(url); }
                    @Override public synchronized String getCookie(String url, boolean privateBrowsing) { return super.getCookie(url, privateBrowsing); }
                    @Override public synchronized void removeAllCookies(ValueCallback<Boolean> callback) { super.removeAllCookies(callback); }
                    @Override public synchronized void removeAllCookie() { super.removeAllCookie(); }
                    @Override public synchronized void removeSessionCookies(ValueCallback<Boolean> callback) { super.removeSessionCookies(callback); }
                    @Override public synchronized void removeSessionCookie() { super.removeSessionCookie(); }
                    @Override public synchronized void removeExpiredCookie() { super.removeExpiredCookie(); }
                    @Override public synchronized boolean hasCookies() { return super.hasCookies(); }
                };
            }
            return instance;
        }
    }

    /**
     * Starts the stub backend once per sandbox on a free port and points the stand-ins at it (again:
     * a sandbox of another graphics mode has its own).
     */
    public static synchronized StubBackend backend() {
        if (backend == null) {
            // Port 0 lets the system pick a free port. The port actually used is in url().
            backend = StubBackend.start(0);
        }
        // Set on every call, so that after another sandbox sets its own URL the property names
        // this one again.
        System.setProperty("stub.backend.url", backend.url());
        return backend;
    }

    /** Plays the web view fetching URL: asks for it with the cookies the app set for it and gives the answer's status. */
    public static int pageStatus(String url) throws IOException {
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        // Sends the cookies the app stored for this URL, as a web view would. No Cookie header is
        // sent when there are none.
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null) {
            page.setRequestProperty("Cookie", cookie);
        }
        // getResponseCode doesn't throw on 4xx, so a 401 comes back as a number.
        return page.getResponseCode();
    }

    /** Starts MainActivity the way the launcher does and lets the app settle. */
    public static ActivityController<MainActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        // The network and the providers must exist before setup(), which runs onCreate through
        // onResume.
        connectNetwork();
        installProviders();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return controller;
    }

    /**
     * The state an earlier run leaves behind: onboarding seen, consent to every vendor (and to
     * CleverPush's SDK) given and the edition chosen, so that the app starts on its start page.
     */
    public static void returningUser(String editionId) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(
                RuntimeEnvironment.getApplication().getPackageName() + "_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit()
                .putBoolean("ONBOARDING_SEEN", true)
                .putBoolean("banner_shown", true)
                .putString("CURRENT_LOCAL_EDITION_ID", editionId)
                .putBoolean("consent_choice_stored", true);
        // Each vendor's consent is a boolean stored under its own name in the default preferences.
        for (String vendor : new String[] {"ivw", "googleAndFirebaseAnalytics", "alteTra", "cleverpush"}) {
            editor.putBoolean(vendor, true);
        }
        // commit writes synchronously, so nothing is still pending when the app starts.
        editor.commit();
        CleverPush.getInstance(RuntimeEnvironment.getApplication()).setTrackingConsent(true);
    }

    /** Creates the manifest's content providers, as Android does when it starts the app's process. */
    @SuppressWarnings("unchecked")
    public static void installProviders() {
        Context app = RuntimeEnvironment.getApplication();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
            // A package without providers reports null here, not an empty array.
            for (ProviderInfo provider : info.providers == null ? new ProviderInfo[0] : info.providers) {
                Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            // If a provider in the manifest has no loadable class, the run fails at once.
            throw new IllegalStateException(e);
        }
    }

    /** A network with internet access, as a phone on Wi-Fi has. */
    public static void connectNetwork() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        // The app counts the network as online only with both INTERNET and VALIDATED (see
        // isNetworkCapabilitiesValid).
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Attached to the network that getActiveNetwork() returns, so the app finds these
        // capabilities there.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /**
     * Runs the main looper, moving its clock on in small steps, while background threads (network,
     * RxJava) finish their work: ten seconds of the app's time. Each step draws the windows that
     * something invalidated, as Android's frames do, so that what moves on in the draw pass (slides,
     * scrolls) finishes.
     */
    public static void settle() {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (View window : windows()) {
                if (window.isDirty()) {
                    // createBitmap rejects a width or height of zero, which a window has before
                    // layout, so both are at least 1.
                    window.draw(new Canvas(Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888)));
                }
            }
            try {
                // Looper time and wall time are separate. The real 15 ms lets background threads
                // post their results before the next step.
                Thread.sleep(15);
            } catch (InterruptedException e) {
                // Stops settling early and keeps the interrupt flag set for the caller.
                Thread.currentThread().interrupt();
                return;
            }
        }
        // A last idle runs whatever the final step posted, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The windows on the screen (the activity's, dialogs), bottom first. */
    public static List<View> windows() {
        // mViews is WindowManagerGlobal's list of root views, in the order they were added. It is
        // copied so window changes don't alter the returned list.
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        return new ArrayList<>(views);
    }

    /** The texts on the screen, top to bottom, of the topmost window that shows any. */
    public static List<String> visibleTexts() {
        List<View> windows = windows();
        List<TextView> views = new ArrayList<>();
        // Stops at the first window from the top that yields any text, so a dialog hides the
        // activity below it.
        for (int i = windows.size() - 1; i >= 0 && views.isEmpty(); i--) {
            collect(windows.get(i), views);
        }
        // Sorted by screen y, then x, so the texts come in the order they appear on the screen,
        // not in view-tree order.
        views.sort(Comparator.<TextView>comparingInt(v -> location(v)[1]).thenComparingInt(v -> location(v)[0]));
        List<String> texts = new ArrayList<>();
        for (TextView view : views) {
            texts.add(view.getText().toString().trim());
        }
        return texts;
    }

    private static void collect(View view, List<TextView> out) {
        // A hidden or fully clipped view is skipped together with all its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static int[] location(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    /** Draws every window, each at its place, into target/screenshots/NAME.png. */
    public static File screenshot(String name) throws IOException {
        List<View> windows = windows();
        // At least one window must exist. The bottom one, the activity's, sets the image size, and
        // anything outside it is cut off.
        View bottom = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(bottom.getWidth(), bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows) {
            int[] location = location(window);
            canvas.save();
            canvas.translate(location[0], location[1]);
            window.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/screenshots/" + name + ".png");
        // The path is relative to the working directory. mkdirs does nothing when the directory
        // already exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
