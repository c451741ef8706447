/*
 * A RecyclerView decoration that spaces items apart by setting a bottom offset each time the list
 * asks for an item's offsets.
 */
package de.fenrevia.pp_newsapp.presentation.page.configurations;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds a fixed gap in pixels below every item but the last one.
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    public final int verticalSpaceHeight;

    public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
        this.verticalSpaceHeight = verticalSpaceHeight;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // With five items the last has position 4, so positions 0 to 3 get the gap. Without an
        // adapter, outRect stays as the list handed it in.
        if (adapter != null && parent.getChildAdapterPosition(view) != adapter.getItemCount() - 1) {
            outRect.bottom = verticalSpaceHeight;
        }
    }
}
