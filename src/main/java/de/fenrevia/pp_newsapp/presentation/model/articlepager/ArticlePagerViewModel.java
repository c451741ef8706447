/*
 * Immutable holder that hands a pager a list of ResortPager entries and an int article position,
 * both public final and set once by the constructor.
 */
package de.fenrevia.pp_newsapp.presentation.model.articlepager;

import de.fenrevia.pp_newsapp.data.app.model.resortpager.ResortPager;

import java.util.List;

public class ArticlePagerViewModel {
    public final List<ResortPager> resortPagerList;
    public final int articlePosition;

    public ArticlePagerViewModel(List<ResortPager> resortPagerList, int articlePosition) {
        this.resortPagerList = resortPagerList;
        this.articlePosition = articlePosition;
    }
}
