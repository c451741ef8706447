/*
 * Shows a web page in a WebView under a header with back and share buttons, and lays a paywall
 * child fragment over it when access is denied. onCreate builds a WebsitePresenter from the
 * "title" and "url" arguments. onResume and the user-change callbacks re-attach it, which runs
 * initWebView, sets the title and calls loadUrl. loadUrl hides the WebView behind a loader, and
 * the CustomWebViewClient callback in initWebView later decides whether to show the page or the
 * paywall, with firstTimeCheckAccess marking that the first decision was made. Page script can
 * also call openArticle through the "articleHandler" bridge, which runs checkPaywall on the UI
 * handler; every paywall add and remove finds the overlay by the tag "PaywallFragment".
 */
package de.fenrevia.pp_newsapp.presentation.page.website;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;

import de.echo.newsapp.R;
import de.daltalix.lib.iomb.IOMBHybridBridge;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.component.module.DataModule;
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.pp_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.pp_newsapp.data.app.model.user.User;
import de.fenrevia.pp_newsapp.data.app.repository.user.UserRepository;
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseActivity;
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.pp_newsapp.presentation.lib.interfaces.IWebView;
import de.fenrevia.pp_newsapp.presentation.lib.web.CustomWebViewClient;
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable;
import de.fenrevia.pp_newsapp.presentation.page.StyleManager;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.pp_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.pp_newsapp.presentation.page.paywall.PaywallFragment;
import de.fenrevia.pp_newsapp.presentation.page.paywall.testphase.PaywallTestphaseFragment;
import de.fenrevia.pp_newsapp.purchase.SubscriptionSync;
import de.fenrevia.pp_newsapp.util.FlavorConfigurator;
import de.fenrevia.pp_newsapp.util.LayoutUtils;
import de.fenrevia.pp_newsapp.util.TrackingUtils;
import de.fenrevia.pp_newsapp.util.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Used to load a website inside a WebView.
 */


public class WebsiteFragment extends BaseFragment implements WebsiteView, IWebView, View.OnClickListener {

    /**
     * Gets its click listener in onResume and loses it in onPause; updateBackButtonVisibility
     * shows it only while the WebView has history.
     */
    public ImageView backClickArea;
    public ImageView shareClickArea;

    public WebView webView;
    public ViewGroup rootView;
    public View loaderView;
    public TextView title;
    /**
     * Stays null until the presenter's first successful attach calls initWebView, and each
     * re-attach replaces it; webViewCanGoBack returns false while it is null.
     */
    public CustomWebViewClient webViewClient;
    public RelativeLayout webFragmentLayout;
    public RelativeLayout websiteHeaderContainer;
    /**
     * Set only by newInstanceForRegistration and not kept in the arguments, so a fragment rebuilt
     * from its arguments alone has it null and never runs a callback on "register_success".
     */
    public Runnable registerSuccessCallback;
    public SharedPreferencesModule sharedPreferencesModule;

    /**
     * False until the web view client callback has made its first access decision for the current
     * load; afterwards any result other than HTTP 401 just shows the WebView. refresh,
     * onRefreshUserSettings and onUserDataCookieChanged reset it so the next load decides again.
     */
    public boolean firstTimeCheckAccess = false;

    public WebsitePresenter presenter;

    /**
     * The title is a single space, which close() checks for: with that title, back always leaves
     * the screen instead of stepping back through the page's history.
     */
    public static WebsiteFragment newInstanceForRegistration(Runnable cb) {
        String url = App.firebaseDataHolder.config.registerUrl;
        Bundle arguments = new Bundle();
        arguments.putString("title", " ");
        arguments.putString("url", url);
        WebsiteFragment fragment = new WebsiteFragment();
        fragment.registerSuccessCallback = cb;
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferencesModule = App.getComponent().getDataModule().getSharedPreferencesModule();
        Bundle arguments = getArguments();
        // With no arguments, title and url fall back to empty strings.
        String title=arguments!=null?arguments.getString("title"):"";
        String url=arguments!=null?arguments.getString("url"):"";

        // Created once per fragment instance and attached again on every resume and every
        // user-settings refresh.
        presenter = new WebsitePresenter(
                App.getComponent().getDataModule().getTrackingRepository(),
                title,
                url
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_website, container, false);

        // get layout items
        webFragmentLayout = rootView.findViewById(R.id.webFragment);
        webView = rootView.findViewById(R.id.website_webview);

        websiteHeaderContainer = rootView.findViewById(R.id.website_header_container);
        backClickArea = rootView.findViewById(R.id.website_back_click_area);
        shareClickArea = rootView.findViewById(R.id.website_share_click_area);

        title = rootView.findViewById(R.id.website_header_text);

        // Lets page script call this fragment's @JavascriptInterface methods as articleHandler; it
        // is registered here, before the presenter's first attach in onResume loads any page.
        webView.addJavascriptInterface(this, "articleHandler");

        MainViewModel mainViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);

        return rootView;
    }

    /**
     * Hides the page and removes any paywall before re-attaching, so the reloaded URL goes through
     * a fresh access check with the new user settings.
     */
    @Override
    public void onRefreshUserSettings(){
        super.onRefreshUserSettings();
        webView.setVisibility(View.INVISIBLE);
        hidePaywall();
        firstTimeCheckAccess = false;
        presenter.attach(this);
    }

    @Override
    public void onHidePaywallReceived(){
        super.onHidePaywallReceived();
        hidePaywall();
    }

    /**
     * Reloads the same URL after the user cookie changes, clearing the paywall and the access flag
     * first. Exceptions are printed and do not stop the delayed step below.
     */
    @Override
    public void onUserDataCookieChanged(){
        super.onUserDataCookieChanged();
        try {
            hidePaywall();
            firstTimeCheckAccess = false;
            presenter.reloadUrl();
            webView.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Makes the WebView visible again 3000 ms later, whether or not the client callback has
        // run by then.
        webView.postDelayed(() -> {
            try {
                webView.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }, 3000);
    }

    /**
     * Page script calls this with JSON whose "articleData" object is mapped to an ArticleCard by
     * Gson. Malformed JSON or a missing key is logged and the call is ignored. JavascriptInterface
     * calls arrive off the main thread, so checkPaywall is posted to the UI handler, since it
     * changes child fragments.
     */
    @JavascriptInterface
    public void openArticle(String jsonData) {
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            System.out.println("openArticle " + jsonObj);
            Gson gson = new Gson();
            ArticleCard articleCard = gson.fromJson(jsonObj.getJSONObject("articleData").toString(), ArticleCard.class);
            // Pass articleCard to the checkPaywall method
            App.getApplication().uiHandler.post(() -> {
                try {
                    checkPaywall(articleCard);
                } catch (Exception e) {
                    Timber.e(e);
                }
            });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Returns false as soon as the data module, user repository or current user is null. A user
     * who is not subscribed still counts while the current time in epoch seconds is at or before
     * testPeriodEndDate. For example, with an end of 1000, a time of 999 gives true and 1001 gives
     * false. A non-numeric end date throws NumberFormatException, which openArticle's posted block
     * logs.
     */
    public final boolean isCurrentUserSubscriber(){
        DataModule dataModule = App.getComponent().getDataModule();
        if (dataModule == null) return false;
        UserRepository userRepository = dataModule.getUserRepository();
        if (userRepository == null) return false;
        User user = userRepository.getCurrentUser();
        if (user == null) return false;
        if(user.isSubscribed) return true;
        boolean isInTestPeriod = System.currentTimeMillis() / 1000 <= Long.parseLong(user.getTestPeriodEndDate());
        return isInTestPeriod;
    }

    /**
     * Any one of the three subscription sources is enough to count as subscribed; the paywall is
     * shown only for a premium card and a reader who is not subscribed, and otherwise it is
     * removed.
     */
    public final void checkPaywall(ArticleCard articleCard){
        boolean isSubscribed = isCurrentUserSubscriber() || ConfigurationManager.getInstance().isUserActiveSubscription()
                || SubscriptionSync.Companion.getUserHasActiveTransferredSubscription();
        boolean shouldShowPaywall = articleCard.isPremium && !isSubscribed;
        if (shouldShowPaywall){
            showPaywall();
        } else {
            hidePaywall();
        }
    }

    /**
     * commitNowAllowingStateLoss removes the overlay at once and also after the state is saved;
     * when no fragment has the tag, nothing happens.
     */
    public final void hidePaywall() {
        try {
            FragmentManager fm = getChildFragmentManager();
            Fragment paywallFragment = fm.findFragmentByTag("PaywallFragment");
            if (paywallFragment != null)
                fm.beginTransaction().remove(paywallFragment).commitNowAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setStyles();
        adjustUi();
    }

    /**
     * The OPENED_FROM_BOTTOM variant has no header or back arrow, and its 120 dp bottom padding
     * keeps the page's end clear of the bottom area.
     */
    public final void adjustUi() {
        if (getArguments() != null &&
                getArguments().getBoolean("OPENED_FROM_BOTTOM", false)) {
            backClickArea.setVisibility(View.GONE);
            websiteHeaderContainer.setVisibility(View.GONE);
            webFragmentLayout.setPadding(0, 0, 0,
                    LayoutUtils.dpToPx(120));
        }
    }

    /**
     * Each style key is optional: a null colour skips that step. The back arrow can get both a
     * colour filter and an image tint list when both colours are configured.
     */
    public final void setStyles() {
        StyleManager styleManager = App.styleManager;
        styleManager.setBackground(websiteHeaderContainer,
                "website.headerBkg");
        styleManager.applyStyle(title, "website.header");
        Integer backImageTintColor =
                styleManager.color("website.backImageTintColor");
        if (backImageTintColor != null) {
            backClickArea.setColorFilter(backImageTintColor, PorterDuff.Mode.SRC_IN);
        }
        applyBackButtonTint(backClickArea);
    }

    public final void applyBackButtonTint(ImageView backButton) {
        StyleManager styleManager = App.styleManager;
        Integer tint = styleManager.color("website.backArrowColor");
        if (tint != null) {
            ImageViewCompat.setImageTintList(backButton, ColorStateList.valueOf(tint));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingUtils.trackScreenView("WebsiteFragment");
        // Listeners exist only between onResume and onPause, so taps during other states reach no
        // presenter.
        backClickArea.setOnClickListener(this);
        shareClickArea.setOnClickListener(this);
        // Every resume re-attaches the presenter, which builds a new web view client and reloads
        // the URL.
        refresh();
    }

    public void refresh() {
        try {
            firstTimeCheckAccess=false;
            presenter.attach(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        backClickArea.setOnClickListener(null);
        shareClickArea.setOnClickListener(null);
        super.onPause();
    }

    @Override
    public void onStop() {
        presenter.detach();
        super.onStop();
    }

    @Override
    public void webViewClientShowProgress() {
    }

    /**
     * Removes the loader that loadUrl added but keeps the instance, so the next loadUrl adds it
     * again rather than inflating a new one.
     */
    @Override
    public void webViewClientHideProgress() {
        if (loaderView != null && rootView != null) {
            try{
                rootView.removeView(loaderView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the bottom-navigation variant updates the back arrow after in-page navigation, since
     * adjustUi hides the arrow there.
     */
    @Override
    public void webViewHandleBackNavigation() {
        if (getArguments() != null &&
                getArguments().getBoolean("OPENED_FROM_BOTTOM", false)) {
            updateBackButtonVisibility();
        }
    }

    /**
     * Returns true only when the client exists, the WebView has history and Util.smartGoBack
     * reports that it went back; on success the back arrow is refreshed.
     */
    public boolean webViewCanGoBack() {
        if (webViewClient == null || !webView.canGoBack()) {
            return false;
        } else {
            if (!Util.smartGoBack(webView)) return false;
            updateBackButtonVisibility();
            return true;
        }
    }

    @Override
    public void loadUrlInModal(String url) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) activity.openLinkInModal(url);
    }

    @Override
    public void setTitleAndStyles(String title) {
        this.title.setText(title);
    }

    /**
     * The loader is inflated once and added again whenever it has no parent, for example after
     * webViewClientHideProgress removed it. The WebView stays invisible until the client callback
     * shows it. Flavours that turn on sendUrlRequestAsReferer send their configured Referer header
     * with the request.
     */
    @Override
    public void loadUrl(String url) {
        if (loaderView == null) {
            loaderView = LayoutInflater.from(rootView.getContext())
                    .inflate(R.layout.webview_loader, rootView, false);
        }
        if (loaderView.getParent() == null) {
            rootView.addView(loaderView);
        }
        loaderView.bringToFront();
        webView.setVisibility(View.INVISIBLE);

        if (FlavorConfigurator.Companion.configuration().sendUrlRequestAsReferer()){
            Map<String, String> customHeaders = new HashMap<>();
            customHeaders.put("Referer", FlavorConfigurator.Companion.configuration().urlReferer());
            webView.loadUrl(url, customHeaders);
        }else{
            webView.loadUrl(url);
        }
    }

    /**
     * Does nothing once the fragment has no activity. A passed URL containing "registrieren" logs
     * "registration_aborted". The page steps back in its own history only when it has history and
     * the title is not the single space used for registration. For example, a registration screen
     * always calls onBackPressed.
     */
    @Override
    public void close() {
        if (getActivity() == null) {
            return;
        }
        try {
            String urlPassed = requireArguments().getString("url", "");
            if (urlPassed.contains("registrieren")) {
                //Registration process aborted
                App.getComponent().getDataModule().getTrackingRepository().trackEvent("registration_aborted", new Bundle());
            }
        } catch (Exception e) {
            Timber.e(e);
        }

        if (getArguments() != null &&
                webView.canGoBack() && !" ".equals(getArguments().getString("title"))) {
            boolean webViewHandledNavigation = webViewCanGoBack();
            if (!webViewHandledNavigation) {
                // smartGoBack declined, so the activity handles back instead.
                getActivity().onBackPressed();
            }
            updateBackButtonVisibility();
        } else {
            getActivity().onBackPressed();
        }
    }

    /**
     * Reads canGoBack 100 ms later on the main looper, after the back step just issued has had
     * time to change the history.
     */
    public final void updateBackButtonVisibility() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (webView != null) {
                backClickArea.setVisibility(webView.canGoBack() ? View.VISIBLE : View.GONE);
            }
        }, 100);
    }

    /**
     * Shares the plain URL as text through the system chooser.
     */
    @Override
    public void share(String url) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_article_title)));
    }

    /**
     * initWebView always returns true, so attach always goes on to set the title and load the URL.
     */
    @Override
    public boolean setWebViewConfigsAndInit(String userAgent, ConfigurationManager.CookieConfig cookieConfig) {
        return initWebView(userAgent, cookieConfig);
    }

    @Override
    public void onClick(View view) {
        presenter.onClick(new Clickable(view.getId(), view.getTag()));
    }

    /**
     * Builds the paywall for readers who are not logged in, passing the page URL and title, with
     * is_from_bookmarks false and is_from_bottom_nav true.
     */
    public final PaywallFragment getPaywallFragmentWeb(String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putBoolean("is_from_bookmarks", false);
        bundle.putBoolean("is_from_bottom_nav", true);
        PaywallFragment paywallFragment = new PaywallFragment();
        paywallFragment.setArguments(bundle);
        return paywallFragment;
    }

    @Override
    public void onPageLoaded(String url) {
    }

    /**
     * Replaces the client and reapplies cookies and settings on every attach. In the client
     * callback, the first result (or any HTTP 401) is a full decision and later results other than
     * 401 only show the page. For example, a first result "ok" removes the paywall, shows the page
     * and sets the flag. A later 401 blanks the page and shows the paywall, whatever the flag
     * says.
     */
    public final boolean initWebView(String agent, ConfigurationManager.CookieConfig cookieConfig) {
        webViewClient = new CustomWebViewClient(this, null, paywall -> {
            try {
                if (firstTimeCheckAccess && !paywall.equals(CustomWebViewClient.Companion.getERROR_HTTP_401())) {
                    webView.setVisibility(View.VISIBLE);
                } else {
                    firstTimeCheckAccess = true;
                    // The legacy paywall is used only when the "show_paywall_legacy_mode" argument
                    // is true and the hosting BaseActivity agrees; it is checked only on a full
                    // decision.
                    boolean isLegacyPaywall = getArguments() != null &&
                            getArguments().getBoolean("show_paywall_legacy_mode", false)
                            && getActivity() != null && ((BaseActivity) getActivity()).shouldShowPaywall();
                    boolean isHttp401Coderor = paywall.equals(CustomWebViewClient.Companion.getERROR_HTTP_401()) || isLegacyPaywall;
                    if (paywall.equals(CustomWebViewClient.Companion.getERROR_HTTP_401())) {
                        // Stops the denied page and loads about:blank, so its content is not left
                        // loaded behind the paywall.
                        webView.stopLoading();
                        webView.loadUrl("about:blank");
                    }
                    if (isHttp401Coderor) {
                        webView.setVisibility(View.INVISIBLE);
                        showPaywall();
                    } else {
                        hidePaywall();
                        webView.setVisibility(View.VISIBLE);
                    }
                }
                // Checked after the access branch, so a registration page that reports
                // "register_success" is closed and only then hands control to the callback.
                if (paywall.equals("register_success")
                        && registerSuccessCallback != null) {
                    close();
                    registerSuccessCallback.run();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        });
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient());
        // Cookies are accepted and written before any load, so the first request of loadUrl
        // already carries the tracking and consent cookies.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        setTrackingCookie(cookieManager, cookieConfig);
        // Maybe read and handle TC cookie with our framework
        App.getComponent().getDataModule().getConsentManagement().maybeHandleTraffectiveCMPCookie(cookieManager, getContext());
        // Pushes the cookies written above through the legacy sync manager.
        CookieSyncManager.createInstance(webView.getContext()).sync();


        WebSettings webSettings = webView.getSettings();
        webSettings.setUserAgentString(agent);
        // JavaScript and DOM storage are needed for the articleHandler bridge and for page scripts
        // to run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true); // zoom out
        webSettings.setUseWideViewPort(true); // zoom out
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false); // hide zoom buttons
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Compatibility mode lets the WebView apply its own rules to insecure content on secure
        // pages rather than blocking all of it.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);

        IOMBHybridBridge iombHybridBridge = new IOMBHybridBridge();
        // Extend the WebView with IOMB hybrid JavaScript bridge
        iombHybridBridge.configureWebViewForIOMbHybridMeasurement(webView);
        return true;
    }

    /**
     * Returns at once when an overlay with the tag already exists. Logged-in users get a
     * PaywallTestphaseFragment and others get the web paywall for this page. It is added into
     * R.id.webFragment on top of the WebView.
     */
    public final void showPaywall() {
        FragmentManager fm = getChildFragmentManager();
        if (fm.findFragmentByTag("PaywallFragment") != null) {
            return;
        }
        Bundle arguments = getArguments();
        String url=arguments!=null?arguments.getString("url"):"";
        String title=arguments!=null?arguments.getString("title"):"";

        Fragment fragment = Util.isUserLoggedIn()
                ? new PaywallTestphaseFragment() : getPaywallFragmentWeb(url, title);
        // Gives the test-phase fragment an empty Bundle so it never has null arguments.
        if (fragment.getArguments() == null) fragment.setArguments(new Bundle());
        fm.beginTransaction()
                .add(R.id.webFragment, fragment, "PaywallFragment").commit();
    }

    /**
     * For each tracking entry, the preference named by the entry key (true when unset) picks the
     * cookie "<value>=on;path=/" or "<value>=off;path=/". That cookie is set on every additional
     * domain. For example, key k, value c and a false preference give "c=off;path=/". A null
     * cookieConfig sets no cookies.
     */
    public final void setTrackingCookie(CookieManager cookieManager,
                                   ConfigurationManager.CookieConfig cookieConfig) {
        Iterator iter = TrackingUtils.getTrackingHashMapIterator();
        while (iter.hasNext()) {
            Map.Entry pair = (Map.Entry) iter.next();
            if (cookieConfig != null) {
                boolean status = sharedPreferencesModule
                        .getBooleanSynchronously(pair.getKey().toString(), true);
                String cookieValue = status ? pair.getValue().toString() + "=on;path=/"
                        : pair.getValue().toString() + "=off;path=/";
                for (String additionalDomain : cookieConfig.getAdditionalCookieDomains()) {
                    cookieManager.setCookie(additionalDomain, cookieValue);
                }
            }
        }
    }
}
