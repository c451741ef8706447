/*
 * Links the no-connection screen to its view: attach stores the view and draws it right away, and
 * a click triggers a reload only when it came from the error button.
 */
package de.fenrevia.pp_newsapp.presentation.page.noconnection;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable;

public class NoConnectionPresenter {
    public NoConnectionView view;

    public NoConnectionPresenter() {
    }

    public void attach(NoConnectionView view) {
        this.view = view;
        load();
    }

    public void detach() {
    }

    public void onClick(Clickable clickable) {
        if (clickable.id == R.id.error_button) {
            view.reloadMainScreen();
        }
    }

    public final void load() {
        view.draw();
    }

}
