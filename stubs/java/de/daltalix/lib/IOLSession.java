// Stands in for the daltalix measurement library's session: keeps its settings, consent and logged events, sends nothing.
package de.daltalix.lib;

import android.content.Context;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class IOLSession {

    private static final Map<IOLSessionType, IOLSession> sessions = new EnumMap<>(IOLSessionType.class);

    public static boolean debugModeEnabled = false;

    public final IOLSessionType type;
    public Context context;
    public String offerIdentifier;
    public boolean debug;
    public IOLSessionPrivacySetting privacySetting;
    public boolean running = false;
    public final List<IOLEvent> loggedEvents = new ArrayList<>();

    private String consent = null;

    private IOLSession(IOLSessionType type) {
        this.type = type;
    }

    public static synchronized IOLSession getSessionForType(IOLSessionType type) {
        IOLSession session = sessions.get(type);
        if (session == null) {
            session = new IOLSession(type);
            sessions.put(type, session);
        }
        return session;
    }

    public static void setDebugModeEnabled(boolean enabled) {
        debugModeEnabled = enabled;
    }

    public void initIOLSession(Context context, String offerIdentifier, boolean debug, IOLSessionPrivacySetting privacySetting) {
        this.context = context;
        this.offerIdentifier = offerIdentifier;
        this.debug = debug;
        this.privacySetting = privacySetting;
        running = true;
    }

    public void setCustomConsent(String consent) {
        this.consent = consent;
    }

    public String getConsent() {
        return consent;
    }

    public void terminateSession() {
        running = false;
    }

    // A session that was never started or is terminated counts nothing.
    public void logEvent(IOLEvent event) {
        if (running) {
            loggedEvents.add(event);
        }
    }
}
