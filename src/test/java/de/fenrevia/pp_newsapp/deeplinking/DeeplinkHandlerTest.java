/*
 * Checks how DeeplinkHandler.getDeeplinkData maps links of the "echonews" scheme to a type and an
 * optional value, using a plain Application so the app's own startup is not involved. The id or
 * url query parameter becomes the value, and the url is percent-decoded on the way. The bare
 * scheme maps to Home with a null value, and the region selection link carries a fixed value.
 */
package de.fenrevia.pp_newsapp.deeplinking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeeplinkHandlerTest {

    private final DeeplinkHandler handler = new DeeplinkHandler();

    @Test
    public void mapsTheAppsLinksToTheirTargets() {
        assertEquals(new DeeplinkData(DeeplinkType.Home, null), handler.getDeeplinkData("echonews://", "echonews"));
        assertEquals(new DeeplinkData(DeeplinkType.OpenResort, "sport"),
                handler.getDeeplinkData("echonews://open-resort?id=sport", "echonews"));
        assertEquals(new DeeplinkData(DeeplinkType.OpenResortDropdown, "region"),
                handler.getDeeplinkData("echonews://open-resort-dropdown?id=region", "echonews"));
        assertEquals(new DeeplinkData(DeeplinkType.OpenArticle, "http://127.0.0.1:8080/articles/a1.html"),
                handler.getDeeplinkData("echonews://open-article?url=http%3A%2F%2F127.0.0.1%3A8080%2Farticles%2Fa1.html", "echonews"));
        assertEquals(new DeeplinkData(DeeplinkType.OpenRegionSelection, "PaperSelection"),
                handler.getDeeplinkData("echonews://open-region-selection", "echonews"));
    }

    @Test
    public void answersNullForAnUnknownPath() {
        // An unrecognised path gives null rather than falling back to Home.
        assertNull(handler.getDeeplinkData("echonews://foo", "echonews"));
    }
}
