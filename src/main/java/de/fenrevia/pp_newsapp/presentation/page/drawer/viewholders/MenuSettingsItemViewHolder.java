/*
 * Caches a drawer settings row's title and the divider named for the first item, found once when
 * the row view is created and reused whenever the row is bound.
 */
package de.fenrevia.pp_newsapp.presentation.page.drawer.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.echo.newsapp.R;

public class MenuSettingsItemViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final View firstItemDivider;

    public MenuSettingsItemViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        firstItemDivider = itemView.findViewById(R.id.firstItemDivider);
    }
}
