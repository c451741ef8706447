/*
 * Calls the presenter makes on the screen: set up the web view first, then set the title, load,
 * close and share.
 */
package de.fenrevia.pp_newsapp.presentation.page.website;

import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;

public interface WebsiteView {

    void setTitleAndStyles(String title);

    void loadUrl(String url);

    void close();

    void share(String url);

    /**
     * Returning false stops attach before the title is set and the URL is loaded.
     */
    boolean setWebViewConfigsAndInit(String userAgent, ConfigurationManager.CookieConfig cookieConfig);
}
