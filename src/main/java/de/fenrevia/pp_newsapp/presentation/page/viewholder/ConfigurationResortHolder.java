/*
 * Shows one resort row in the resort configuration list: a title and a marker icon. A selected row
 * uses the regular font in black and shows the marker. An unselected row uses the light font in
 * gray and hides the marker. The fonts and colors are loaded once per holder in the constructor,
 * and each bind only switches between them. The bound model is stored as the view tag, so the
 * click listener given at construction receives the whole model.
 */
package de.fenrevia.pp_newsapp.presentation.page.viewholder;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.presentation.lib.ui.ParallaxViewHolder;
import de.fenrevia.pp_newsapp.presentation.lib.ui.TeaserAdapter;
import de.fenrevia.pp_newsapp.presentation.page.StyleManager;
import de.fenrevia.pp_newsapp.presentation.page.configurations.RecycleConfigurationAdapter;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.models.ConfigurationRecyclerModel;

public class ConfigurationResortHolder extends ParallaxViewHolder implements TeaserAdapter.BaseViewHolder<ConfigurationRecyclerModel> {

    public TextView textView;
    public ImageView imageView;
    public Typeface typefaceSelected;
    public Typeface typeface;
    public int color;
    public int colorSelected;

    public ConfigurationResortHolder(RecycleConfigurationAdapter parent, ViewGroup container, View.OnClickListener onClickListener) {
        super(parent.mInflator.inflate(R.layout.holder_ressort_configuration, container, false));

        textView = itemView.findViewById(R.id.searchbutton);
        textView.setEllipsize(TextUtils.TruncateAt.END);

        imageView = itemView.findViewById(R.id.marker);

        // The listener is set once here rather than per bind; only the tag changes on each bind.
        itemView.setOnClickListener(onClickListener);

        // Both fonts are loaded from the app's assets each time a holder is created.
        typefaceSelected = Typeface.createFromAsset(container.getContext().getAssets(), "fonts/open_sans_regular.ttf");
        typeface = Typeface.createFromAsset(container.getContext().getAssets(), "fonts/open_sans_light.ttf");

        colorSelected = ContextCompat.getColor(container.getContext(),R.color.black);
        color = ContextCompat.getColor(container.getContext(),R.color.light_gray);
    }

    public int getParallaxImageId() {
        return 0;
    }

    @Override
    public void bindViewHolder(ConfigurationRecyclerModel content, int position, ConfigurationManager.RessortCellConfig cellConfig) {

        textView.setText(content.getTitle());
        // The tag holds the model itself, not the position.
        itemView.setTag(content);

        if( content.isUserSelection()) {
            textView.setTypeface(typefaceSelected);
            textView.setTextColor(colorSelected);
            imageView.setVisibility(View.VISIBLE);
        }
        else{
            textView.setTypeface(typeface);
            textView.setTextColor(color);
            imageView.setVisibility(View.GONE);

        }
    }

    /**
     * Picks one of two StyleManager keys for the title by the selected flag.
     */
    public void setStyles(boolean selected){
        StyleManager styleManager = App.styleManager;
        styleManager.applyStyle(textView, selected ? "resortConfig.itemTitleSelected" : "resortConfig.itemTitle");

    }
}
