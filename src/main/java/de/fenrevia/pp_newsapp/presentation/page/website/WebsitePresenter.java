/*
 * Drives a WebsiteView for one fixed title and URL. attach stores the view, reads the cookie
 * config and the configured user agent, and asks the view to set up its web view. Only when that
 * returns true does it set the title and load the URL. reloadUrl loads the same URL again on the
 * last attached view. onClick turns the back area into close and the share area into a tracked
 * share of the same URL.
 */
package de.fenrevia.pp_newsapp.presentation.page.website;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.data.app.repository.tracking.TrackingRepository;
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;

public class WebsitePresenter {

    public final TrackingRepository trackingRepository;
    public final String title;
    public final String url;

    public WebsiteView view;

    public WebsitePresenter(
            TrackingRepository trackingRepository,
            String title,
            String url
    ) {
        this.trackingRepository = trackingRepository;
        this.title = title;
        this.url = url;
    }

    public void attach(WebsiteView view) {
        this.view = view;

        ConfigurationManager.CookieConfig cookieConfig = ConfigurationManager.createCookieConfig();
        String userAgent = App.getFirebaseDataHolder().config.userAgent;

        // The view is stored even when it is null, and reloadUrl then does nothing.
        if (view == null || !view.setWebViewConfigsAndInit(userAgent,cookieConfig)) {
            return;
        }

        view.setTitleAndStyles(title);
        view.loadUrl(url);
    }

    public void detach() {

    }
    public void reloadUrl() {

        if(view!=null){
            view.loadUrl(url);
        }
    }

    /**
     * Ids other than the two header areas are ignored; both handled cases dereference the attached
     * view.
     */
    public void onClick(Clickable clickable) {
        switch (clickable.id) {

            case R.id.website_back_click_area:
                view.close();
                break;
            case R.id.website_share_click_area:
                trackingRepository.trackShare(url, "link");
                view.share(url);
                break;
        }
    }

}
