package de.fenrevia.pp_newsapp.presentation.model.ressort;

import de.fenrevia.pp_newsapp.presentation.lib.ui.TeaserAdapter;

import java.util.List;

/**
 * One loaded ressort page: its cells plus the ids and titles used for the navigation bar and the
 * IVW tracking.
 */
public class RessortModel {

    public final String ressortTitle;
    public final String ressortId;
    public final String parentTitle;
    public final String parentId;
    public final String ivwId;
    /**
     * The cell list is stored as given, not copied.
     */
    public final List<TeaserAdapter.BaseModel> baseModels;
    public final boolean isBlock;
    public final String rootRessortIvwId;

    public RessortModel(String ressortTitle, String ressortId, String parentTitle, String parentId, String ivwId, List<TeaserAdapter.BaseModel> baseModels, boolean isBlock, String rootRessortIvwId) {
        this.ressortTitle = ressortTitle;
        this.ressortId = ressortId;
        this.parentTitle = parentTitle;
        this.parentId = parentId;
        this.ivwId = ivwId;
        this.baseModels = baseModels;
        this.isBlock = isBlock;
        this.rootRessortIvwId = rootRessortIvwId;
    }

    /**
     * Cells only, as for search results, which have no ressort of their own.
     */
    public RessortModel(List<TeaserAdapter.BaseModel> baseModels) {
        // Titles, ids and parent are null here, isBlock is false, and the root IVW id is an empty
        // string, not null; readers must not assume non-null ids.
        this(null, null, null, null, null, baseModels, false, "");
    }
}
