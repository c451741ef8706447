/*
 * Caches the title and spacer views of a drawer account row, found once when the row view is
 * created, so rebinding the row needs no new lookup.
 */
package de.fenrevia.pp_newsapp.presentation.page.drawer.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.echo.newsapp.R;

public class MenuAccountViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final View spaceOnFirstItem;

    public MenuAccountViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        spaceOnFirstItem = itemView.findViewById(R.id.spaceOnFirstItem);
    }
}
