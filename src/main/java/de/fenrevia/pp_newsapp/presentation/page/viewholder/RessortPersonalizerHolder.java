/*
 * Binds a dropdown row that shows a resort's title in upper case next to a dropdown icon. On every
 * bind it applies the title style and the icon tint from StyleManager, stores the resort id as the
 * view tag and attaches the click listener given at construction.
 */
package de.fenrevia.pp_newsapp.presentation.page.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.presentation.lib.ui.ParallaxViewHolder;
import de.fenrevia.pp_newsapp.presentation.lib.ui.TeaserAdapter;
import de.fenrevia.pp_newsapp.presentation.page.StyleManager;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.models.CellModel;

public class RessortPersonalizerHolder extends ParallaxViewHolder implements TeaserAdapter.BaseViewHolder<CellModel> {

    public TextView textView;
    public ImageView ivDropDownIcon;
    public View.OnClickListener onClickListener;

    public RessortPersonalizerHolder(TeaserAdapter parent, ViewGroup container, View.OnClickListener onClickListener) {
        super(parent.mInflator.inflate(R.layout.holder_ressort_selection, container, false));
        textView = itemView.findViewById(R.id.itemRegionTitle);
        ivDropDownIcon = itemView.findViewById(R.id.ivDropDownIcon);
        this.onClickListener = onClickListener;
    }

    public int getParallaxImageId() {
        return 0;
    }

    @Override
    public void bindViewHolder(CellModel content, int position, ConfigurationManager.RessortCellConfig cellConfig) {

        StyleManager styleManager = App.styleManager;
        styleManager.applyStyle(textView, "resort.dropdownTitle");

        // If no tint is configured, the icon keeps its own colors.
        Integer colorInt = styleManager.color("resort.iconTint");
        if (colorInt != null) {
            ivDropDownIcon.setColorFilter(colorInt);
        }



        // The tag holds the resort id, not the position, so the click listener reads the id from
        // the clicked view.
        itemView.setTag(content.getRessortId());
        itemView.setOnClickListener(onClickListener);
        // toUpperCase() uses the default locale. A null title throws a NullPointerException.
        textView.setText(content.getTitle().toUpperCase());
    }


}
