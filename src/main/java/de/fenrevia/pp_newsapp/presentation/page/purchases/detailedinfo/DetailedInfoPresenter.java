/*
 * Shows one product's title, short description and full description. attach stores the view and
 * immediately draws a view model built from the three strings given to the constructor. Clicks on
 * the close area or the curtain close the view, and other clicks are ignored.
 */
package de.fenrevia.pp_newsapp.presentation.page.purchases.detailedinfo;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.presentation.model.purchase.detailedinfo.DetailedInfoViewModel;
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable;

public class DetailedInfoPresenter {
    public final String description;
    public final String fullDescription;
    public final String title;
    public DetailedInfoView view;



    public DetailedInfoPresenter(String title, String description, String fullDescription) {
        this.title = title;
        this.description = description;
        this.fullDescription = fullDescription;
    }

    public void attach(DetailedInfoView view) {
        this.view = view;
        load();
    }

    /**
     * Nothing to release, because this presenter holds no subscriptions.
     */
    public void detach() {
    }

    public void onClick(Clickable clickable) {
        switch (clickable.id) {
            case R.id.detailed_info_close_area:
                view.close();
                break;
            case R.id.detailed_info_curtain:
                view.close();
                break;
            default:
                break;
        }
    }

    public final void load() {
        DetailedInfoViewModel detailedInfoViewModel = new DetailedInfoViewModel(title, description, fullDescription );
        // Called from attach, so the view is set before this use.
        view.draw(detailedInfoViewModel);
    }

}
