package de.fenrevia.pp_newsapp.presentation.lib.interfaces;

/**
 * Callbacks from CustomWebViewClient to the fragment that hosts the WebView.
 */
public interface IWebView {

    void webViewClientShowProgress();

    void webViewClientHideProgress();

    /**
     * url is the page that finished loading.
     */
    void onPageLoaded(String url);

    void webViewHandleBackNavigation();

    /**
     * Opens url in a modal rather than in the hosting WebView.
     */
    void loadUrlInModal(String url);
}
