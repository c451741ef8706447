/*
 * Lets the presenter push the built row list into the screen.
 */
package de.fenrevia.pp_newsapp.presentation.page.tracking;

import java.util.List;

public interface TrackingView {
    void setData(List<Object> data);
}
