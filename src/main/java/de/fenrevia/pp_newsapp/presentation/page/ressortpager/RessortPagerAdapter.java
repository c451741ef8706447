/*
 * Supplies one RessortFragment per ressort item to the pager. It records each fragment it builds
 * by position so the listener and the fragment can reach the page later. getItem sets first-page
 * flags: only position 0 loads from cache and counts as the first ressort.
 */
package de.fenrevia.pp_newsapp.presentation.page.ressortpager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import de.fenrevia.pp_newsapp.presentation.model.ressort.RessortItemViewModel;
import de.fenrevia.pp_newsapp.presentation.page.ressort.RessortFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RessortPagerAdapter extends FragmentStatePagerAdapter {

    public List<RessortItemViewModel> data;
    /**
     * Only fragments built through getItem in this adapter instance are recorded, so lookups for
     * other positions return null and callers check for that.
     */
    public final Map<Integer, RessortFragment> fragmentMap = new HashMap<>();

    public RessortPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    public void setData(List<RessortItemViewModel> data) {
        this.data = data;
        // notifyDataSetChanged makes the pager query getCount and the page titles again for the
        // new list.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        RessortItemViewModel item = data.get(position);
        // True only for position 0 when there is more than one ressort: with three items position
        // 0 gives true, and with a single item it gives false.
        boolean isFirstAndNomMostImportantRessort = position == 0 && data.size() > 1;
        boolean isFirstRessort = position == 0;
        boolean loadFromCache = position == 0;
        RessortFragment fragment = RessortFragment.newInstance(item.ressortTitle,"", item.id,isFirstAndNomMostImportantRessort, loadFromCache, isFirstRessort);
        // A fragment rebuilt for a position replaces the earlier entry, so the map keeps the
        // latest fragment per position.
        fragmentMap.put(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        if(data == null) return 0;
        return data.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if(data.size() > position) {
            return data.get(position).ressortTitle;
        } else {
            return "";
        }
    }

    public String getRessortId(int pos) {
        // For null or empty data this returns an empty id; when data is non-empty, pos must lie
        // within its range.
        if (data != null && !data.isEmpty()) {
            return data.get(pos).id;
        }
        return "";
    }

    public RessortItemViewModel getDataAtPosition(int position) {
        // The last valid index is size - 1: with 3 items, position 2 returns an item and position
        // 3 returns null.
        if (data != null && !data.isEmpty() && data.size() - 1 >= position) {
            return data.get(position);
        }
        return null;
    }

    public RessortFragment getFragmentAtPosition(int position) {
        return fragmentMap.get(position);
    }

    public void reloadContent(int position) {
        RessortFragment fragment = fragmentMap.get(position);
        if(fragment != null) fragment.reload();
    }
}
