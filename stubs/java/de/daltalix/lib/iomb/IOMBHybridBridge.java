// Stands in for the daltalix IOMB hybrid bridge: lets a web view's pages log view events to the current measurement.
package de.daltalix.lib.iomb;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import de.daltalix.lib.iomb.measurements.Measurement;

public class IOMBHybridBridge {

    public void configureWebViewForIOMbHybridMeasurement(WebView webView) {
        webView.addJavascriptInterface(new PageEvents(), "IOMbHybridBridge");
    }

    public static final class PageEvents {

        @JavascriptInterface
        public void logViewEvent(String category, String comment) {
            final Measurement measurement = IOMB.currentMeasurement;
            if (measurement != null) {
                measurement.logEvent(new IOLViewEvent(IOLViewEvent.IOLViewEventType.Appeared, category, comment));
            }
        }
    }
}
