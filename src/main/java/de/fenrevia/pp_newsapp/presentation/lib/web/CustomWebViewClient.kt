/*
 * Decides for each navigation in a WebView whether the page loads it, blocks it, hands it to an
 * external browser or opens it in a modal, by matching the URL against link rules read from
 * ConfigurationManager when the client is built. Routing always runs getTarget first and then
 * handleTarget, whose boolean tells the WebView whether to skip its own load. Page lifecycle
 * callbacks drive the IWebView progress indicator and page-loaded hooks, and report events to the
 * owner as plain strings through eventCallback. Error callbacks gather details into a Bundle for
 * logWebViewError, and HTTP auth requests are answered with stored credentials only for hosts that
 * isOwnHost accepts.
 */
package de.fenrevia.pp_newsapp.presentation.lib.web

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.webkit.CookieManager
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import de.fenrevia.pp_newsapp.App
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseWebViewLinkRule
import de.fenrevia.pp_newsapp.presentation.lib.interfaces.IWebView
import de.fenrevia.pp_newsapp.presentation.page.article.article.ArticlePresenter
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.pp_newsapp.util.DebugLogger
import de.fenrevia.pp_newsapp.util.FlavorConfigurator

import java.util.ArrayList
import java.util.regex.Pattern

/**
 * Both iWebView and articlePresenter may be null; every use of them is null-guarded, so the client
 * also works without a view or outside an article.
 */
class CustomWebViewClient(
    private val iWebView: IWebView?,
    private val articlePresenter: ArticlePresenter?,
    /** Generic event callback. */
    private val eventCallback: (String) -> Unit
) : WebViewClient() {

    /**
     * Rules are tried in list order and the first match wins; an empty list turns routing off, so
     * every URL loads in the WebView.
     */
    private var webViewLinkRules: List<FirebaseWebViewLinkRule> = ArrayList<FirebaseWebViewLinkRule>()

    private var authUser: String? = null
    private var authPass: String? = null

    /**
     * Rules and credentials are fetched only here, once per instance; without an htaccess config
     * both credentials stay null and auth requests are never answered.
     */
    init {
        val firebaseConfigWebviewLink = ConfigurationManager.createWebviewLinkConfig()
        webViewLinkRules = firebaseConfigWebviewLink.webViewLinkRules
        val firebaseConfigWebViewHtAccess = ConfigurationManager.createWebViewHtAccessConfig().firebaseConfigWebViewHtAccess
        if (firebaseConfigWebViewHtAccess != null) {
            authUser = firebaseConfigWebViewHtAccess.username 
            authPass = firebaseConfigWebViewHtAccess.password
        }
    }
    
    // used by web api level < 24
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        
        println("ASDRRR: shouldOverrideUrlLoading url=" + url)
        
        if (webViewLinkRules.isEmpty()) { return false }
        
        // ignore calls while the WebView has no original url yet
        if (view?.originalUrl == null) { return false }
        
        // From API 24 the request-based overload below makes the routing decision, so this path
        // only defers to the default there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N || url == null) {
            return super.shouldOverrideUrlLoading(view, url)
        }
        
        // get target depending on url
        val target = getTarget(url)
        
        return handleTarget(url,target)
    }
    
    // used by web api level >= 24
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        println("shouldOverrideUrlLoading url=" + request?.url.toString())

        // Detect registration completion redirect
        if (request?.url.toString().contains("registrieren/erfolgreich")) {
            // Fire success event after short delay
            Handler().postDelayed({
                // Failures inside the callback are caught and printed so they do not escape the
                // delayed runnable.
                try {
                    eventCallback("register_success")
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }, 2000)
            // Returning false lets the WebView load the success page while the event waits 2000 ms
            // on the Handler.
            return false
        }

        // is paywall enabled for linked Articles?
        if ((articlePresenter != null) && (App.firebaseDataHolder.config.payWallForLinkedArticles?.active == true)
            && (App.firebaseDataHolder.config.payWallForLinkedArticles?.plusArticleHintParameterName?.isNotEmpty() == true)) {
            // check if plus parameter is in url
            if (request?.url != null && request.url.toString().contains(App.firebaseDataHolder.config.payWallForLinkedArticles!!.plusArticleHintParameterName + "=true") ) {
                // show payWall
                articlePresenter.showPayWallForLinkedArticle()
            }

        }
        
        // The paywall step above only shows the paywall and does not end routing; with a hint
        // parameter named "hint", a URL containing "hint=true" shows the paywall and then still
        // passes through the rules below.
        if (webViewLinkRules.isEmpty()) { return false }

        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || request == null) {
            super.shouldOverrideUrlLoading(view, request)
        } else if (!request.hasGesture()) {
            // Navigations without a user gesture, such as redirects or script loads, skip the
            // rules and load in the WebView; only links the user triggered are routed.
            false
        } else if (request.url != null) {
            val url = request.url
            // get target depending on url
            val target = getTarget(url.toString())

            handleTarget(url.toString(),target)
        } else {
            super.shouldOverrideUrlLoading(view, request)
        }
    }

    /**
     * Builds error data for each failing request without touching the progress indicator; when
     * request is null, Kotlin's toString on a null value stores the text "null" as the url.
     */
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        val errorData = Bundle()
        try {
            val url = request?.url.toString()
            errorData.putString("error_type", "onReceivedError")
            errorData.putString("url", url)
            // WebResourceError exposes errorCode and description only from API 23, so older
            // devices log just type and url.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                errorData.putString("error_code", error?.errorCode.toString())
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                errorData.putString("error_details", error?.description.toString())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        logWebViewError(errorData)
    }

    /**
     * Passes every request through unchanged; nothing is intercepted or replaced.
     */
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        return super.shouldInterceptRequest(view, request)
    }

    /**
     * The default platform handling cancels the load on an SSL error; the callback itself only
     * logs. A null error yields "null" for both code and details.
     */
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        super.onReceivedSslError(view, handler, error)
        val errorData = Bundle()
        println("ASDRRR: onReceivedSslError " + (error?.primaryError ?: "-"))
        try {
            val url = error?.url
            errorData.putString("error_type", "onReceivedSslError")
            errorData.putString("url", url)
            errorData.putString("error_code", (error?.primaryError ?: null).toString())
            errorData.putString("error_details", error.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        logWebViewError(errorData)
    }

    /**
     * Progress is shown and consent is shared with the view before super runs, so both happen
     * before the new page starts rendering.
     */
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        println("ASDRRR: onPageStarted " + (url ?: "-"))
        // show progress while the page loads
        iWebView?.webViewClientShowProgress()

        // präventiv Consents vor dem Laden der Seite setzen
        val consentManager = App.getComponent().dataModule.getConsentManagement()
        consentManager.maybeShareConsent(view)

        super.onPageStarted(view, url, favicon)
    }

    /**
     * Order: hide progress, report the finished URL, let the view update back navigation, persist
     * cookies with flush, then emit HTTP_PAGE_FINISHED.
     */
    override fun onPageFinished(view: WebView?, currentlyFinishingUrl: String?) {

        println("ASDRRR: onPageFinished " + (currentlyFinishingUrl ?: ""))
        // remove the progress from UI
        if (iWebView != null) {
            iWebView.webViewClientHideProgress()
            iWebView.onPageLoaded(currentlyFinishingUrl)
            iWebView.webViewHandleBackNavigation()
        }
        // flush cookies if page finished
        val cookieManager = CookieManager.getInstance()
        cookieManager.flush()

        eventCallback(HTTP_PAGE_FINISHED)

        super.onPageFinished(view, currentlyFinishingUrl)
    }

    /**
     * No URL is passed here, so the "url" and "error_code" entries hold the string forms of the
     * two Message objects.
     */
    override fun onTooManyRedirects(view: WebView?, cancelMsg: Message?, continueMsg: Message?) {
        // we always remove the webViewClientShowProgress from UI if this is called
        super.onTooManyRedirects(view, cancelMsg, continueMsg)
        iWebView?.webViewClientHideProgress()
        try {
            val errorData = Bundle()
            errorData.putString("error_type", "onTooManyRedirects")
            errorData.putString("url", cancelMsg.toString())
            errorData.putString("error_code", continueMsg.toString())
            logWebViewError(errorData)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Legacy error callback: it hides progress as well as logging the failing URL, numeric code
     * and description.
     */
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        // we always remove the webViewClientShowProgress from UI if this is called
        super.onReceivedError(view, errorCode, description, failingUrl)
        iWebView?.webViewClientHideProgress()

        val errorData = Bundle()
        try {
            errorData.putString("error_type", "onReceivedError")
            errorData.putString("url", failingUrl)
            errorData.putString("error_code", errorCode.toString())
            errorData.putString("error_details", description)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        logWebViewError(errorData)
    }

    /**
     * Called for any HTTP error response, subresources included, so a failing image also hides the
     * progress and emits an event.
     */
    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        // we always remove the webViewClientShowProgress from UI if this is called
        super.onReceivedHttpError(view, request, errorResponse)
        println("ASDRRR: onReceivedHttpError url=" + request?.url + " " + (errorResponse?.statusCode ?: -1))
        iWebView?.webViewClientHideProgress()

        val errorData = Bundle()
        try {
            errorData.putString("error_type", "onReceivedHttpError")
            errorData.putString("url", request?.url.toString())
            errorData.putString("error_code", errorResponse?.statusCode.toString())
            errorData.putString("error_details", errorResponse?.reasonPhrase)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        logWebViewError(errorData)

        // BasicAuth 401 erkennen und melden
        val url = request?.url.toString()
        // Example: status 401 emits ERROR_HTTP_401; 404 emits ERROR_HTTP_OTHER; a null response
        // records code -1 and also emits ERROR_HTTP_OTHER.
        if (errorResponse != null && errorResponse.statusCode == 401) {
            DebugLogger.instance.addRecord("[CustomWebViewClient] HTTP 401 received url=$url")
            eventCallback(ERROR_HTTP_401)
        } else {
            val statusCode = errorResponse?.statusCode ?: -1
            DebugLogger.instance.addRecord("[CustomWebViewClient] HTTP Error received received url=$url code=${statusCode}")
            eventCallback(ERROR_HTTP_OTHER)
        }
    }

    override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler?, host: String?, realm: String?) {
        val user = authUser
        val pass = authPass
        // Credentials go out only when both are configured, a handler exists and the host is
        // accepted, so other sites that ask for Basic auth do not receive them.
        if (user != null && pass != null && handler != null && isOwnHost(host)) {
            handler.proceed(user, pass)
        }
        super.onReceivedHttpAuthRequest(view, handler, host, realm)
    }

    /** The stored credentials belong to the publisher's sites: the domains the app sets its cookies for, and their subdomains. */
    private fun isOwnHost(host: String?): Boolean {
        return host != null && ConfigurationManager.createCookieConfig().additionalCookieDomains.any { domain ->
            val own = (Uri.parse(domain).host ?: domain).trimStart('.')
            host.equals(own, ignoreCase = true) || host.endsWith(".$own", ignoreCase = true)
        }
    }

    /**
     * Rule forms, checked in order: a leading "*" with a single wildcard matches the end of the
     * path, a trailing "*" matches the start of the full URL, two wildcards match a query value, a
     * plain rule must equal the URL and a lone "*" matches everything; with no match the result is
     * "external".
     */
    private fun getTarget(url: String) : String {
        for (rule in webViewLinkRules) {
            // different rules available
            if (rule.url[0].toString() == "*" && returnWildcardCharacterCount(rule.url)<2 && rule.url.length>1) {
                // check if wildcard is at the beginning
                // get rule url string without asterisk at index 0
                val ruleNew = rule.url.substring(1)
                // get string until "?" if "?" exists
                val urlWithoutParameters = if (url.contains( "?")) url.substring(0, url.indexOf( "?")) else url
                if (urlWithoutParameters.endsWith(ruleNew)) {
                    return rule.target
                }
            } else if (rule.url[rule.url.length-1].toString() == "*" && returnWildcardCharacterCount(rule.url)<2 && rule.url.length>1) {
                // check if wildcard is at the end
                // get rule url string without asterisk at index length-1
                val ruleNew = rule.url.substring(0, rule.url.length-1)
                if (url.startsWith(ruleNew)) {
                    return rule.target
                }
            } else if (returnWildcardCharacterCount(rule.url)==2) {
                // in this case we have to check for existing url parameter that matches
                // get rule url string without asterisk
                val ruleNew = rule.url.replace("*","")
                // get string from "?" if "?" exists
                if (url.contains( "?")) {
                    // get substring from "?"
                    val urlParameter = url.substring(url.indexOf( "?"))
                    // url parameter contains rule?
                    if (urlParameter.isNotEmpty() && urlParameter.contains( "=" + rule.url.substring(1,rule.url.length-1))) {
                        return rule.target
                    }
                } else {
                    // Without a query, the rule text stripped of its asterisks may appear anywhere
                    // in the URL.
                    if (url.contains(ruleNew)) {
                        return rule.target
                    }
                }

            } else if (rule.url.isNotEmpty() && rule.url.length>1 && url == rule.url) {
                return rule.target
            } else if (rule.url.isNotEmpty() && rule.url.length==1 && rule.url=="*") { // global setting via asterisk in list
                // A lone "*" fails the length checks of the first branches, so it lands here and
                // acts as a catch-all for the URLs that earlier rules did not match.
                return rule.target
            }
        }

        return "external"
    }

    /**
     * True means the WebView must not load the URL itself; an unrecognised target string leaves
     * false, so the WebView loads it.
     */
    private fun handleTarget(url: String?, target: String): Boolean {
        var handleTarget = false

        when (target) {
            "block" -> { // do not open link and do not load into WebView
                handleTarget = true
            }
            "self" -> { // let the WebView load the link
                handleTarget = false
            }
            "external" -> {
                handleTarget = true

                // open link in browser
                openInBrowser(url.toString())
            }
            "modal" -> {
                handleTarget = true

                // open in modal window
                handleModal(url.toString())
            }
        }

        return handleTarget
    }

    /**
     * Delegates to IWebView, which owns the modal window.
     */
    private fun handleModal(url: String) {
        // open url in modal
        iWebView?.loadUrlInModal(url)
    }

    /**
     * The intent starts from the application context rather than an activity, which is why
     * FLAG_ACTIVITY_NEW_TASK is set; when no app can open the URL the exception is printed and the
     * link is still treated as handled.
     */
    private fun openInBrowser(url: String) {
        try {
            val browserIntent = Intent(Intent.ACTION_VIEW)
            // set URI
            browserIntent.data = Uri.parse(url)
            browserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // go to browser
            App.getApplication().applicationContext.startActivity(browserIntent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Counts asterisks anywhere in the string, e.g. "*a*" gives 2; getTarget uses the count to
     * choose the rule form.
     */
    private fun returnWildcardCharacterCount(string: String) : Int {
        val pattern = Pattern.compile("([*])")
        val matcher = pattern.matcher(string)

        var counter = 0

        while (matcher.find()) {
            counter++
        }

        return counter
    }

    /**
     * Errors are sent as "article_webview" events only when the build flavor enables tracking;
     * tracking failures are caught so error callbacks never throw.
     */
    private fun logWebViewError(errorData: Bundle) {
        try {
            if (FlavorConfigurator.configuration().trackWebViewErrors()) {
                // log error via tracking repository
                App.getComponent().dataModule.getTrackingRepository().trackEvent("article_webview", errorData)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Event names passed to eventCallback; only ERROR_HTTP_401 is public, so outside code can
     * compare received events against it.
     */
    companion object {
        /** Event callback fired when HTTP 401 (BasicAuth) is received. */
        val ERROR_HTTP_401 = "http_401_error"
        /** Event callback fired when non-401 HTTP error is received. */
        private val ERROR_HTTP_OTHER = "http_other_error"
        /** Event callback fired when onPageFinished is called. */
        private val HTTP_PAGE_FINISHED = "http_page_finished"
    }
}
