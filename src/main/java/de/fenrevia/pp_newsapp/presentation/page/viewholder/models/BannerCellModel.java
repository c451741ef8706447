package de.fenrevia.pp_newsapp.presentation.page.viewholder.models;

import de.fenrevia.pp_newsapp.data.app.model.ressort.ArticleCard;

/**
 * Cell of a "BANNER" card; CellModel already maps that card to the banner view type.
 */
public class BannerCellModel extends CellModel {

    public BannerCellModel(ArticleCard card) {
        // No own fields or behaviour; all state lives in CellModel.
        super(card);
    }
}
