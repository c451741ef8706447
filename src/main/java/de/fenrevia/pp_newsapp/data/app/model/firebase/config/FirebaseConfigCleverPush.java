/*
 * Push-notification settings, mapped from the root config's cleverPushSettings key into its
 * firebaseCleverPushSettings field. Several default...SwitchState flags give initial states for
 * separate switches, maxNotifications holds a count, and Strings hold the channel id, the terms
 * dialog texts and the texts shown when push is disabled. Every boolean reads false and
 * maxNotifications reads 0 when its key is missing. An absent member therefore cannot be told
 * apart from an explicit false or 0, and the text fields are null instead.
 */
package de.fenrevia.pp_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseConfigCleverPush {
    @SerializedName("maxNotifications")
    @Expose
    public int maxNotifications;
    @SerializedName("defaultFirebaseSwitchState")
    @Expose
    public boolean defaultFirebaseSwitchState;
    @SerializedName("defaultCleverPushSwitchState")
    @Expose
    public boolean defaultCleverPushSwitchState;
    @SerializedName("defaultDaltaLixSwitchState")
    @Expose
    public boolean defaultDaltaLixSwitchState;
    @SerializedName("defaultGoogleAnalyticsSwitchState")
    @Expose
    public boolean defaultGoogleAnalyticsSwitchState;
    @SerializedName("defaultAlteTraSwitchState")
    @Expose
    public boolean defaultAlteTraSwitchState;
    @SerializedName("enableDaltaLixSwitch")
    @Expose
    public boolean enableDaltaLixSwitch;
    @SerializedName("showOnlyInPushInboxWhenAppInForeground")
    @Expose
    public boolean showOnlyInPushInboxWhenAppInForeground;
    @SerializedName("cleverPushChannelId")
    @Expose
    public String cleverPushChannelId;
    @SerializedName("cleverPushTermsTitle")
    @Expose
    public String cleverPushTermsTitle;
    @SerializedName("cleverPushTermsText")
    @Expose
    public String cleverPushTermsText;
    @SerializedName("cleverPushTermsButtonTitle")
    @Expose
    public String cleverPushTermsButtonTitle;
    @SerializedName("cleverPushTermsSecondaryButtonTitle")
    @Expose
    public String cleverPushTermsSecondaryButtonTitle;
    @SerializedName("cleverPushTermsOnboardingOn")
    @Expose
    public boolean cleverPushTermsOnboardingOn;
    @SerializedName("pushDisabledTitle")
    @Expose
    public String pushDisabledTitle;
    @SerializedName("pushDisabledSubtitle")
    @Expose
    public String pushDisabledSubtitle;
}
