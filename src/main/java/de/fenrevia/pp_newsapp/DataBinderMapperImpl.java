/*
 * Resolves a layout resource id and the tag on its root view to the generated data-binding class
 * for that layout, and translates tags and binding variable ids back into layout ids and names.
 * INTERNAL_LAYOUT_ID_LOOKUP turns a resource id into a small local number that drives the switch
 * in getDataBinder, and the tag then chooses among the resource-folder variants of the same
 * layout. InnerLayoutIdLookup is the reverse table from tag to resource id, used by getLayoutId,
 * and InnerBrLookup backs convertBrIdToString. Layout ids not listed here give null, and
 * collectDependencies adds the base adapters mapper as a further mapper.
 */
package de.fenrevia.pp_newsapp;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.fenrevia.pp_newsapp.databinding.FragmentMycardBindingImpl;
import de.fenrevia.pp_newsapp.databinding.FragmentScannerMainBindingImpl;
import de.fenrevia.pp_newsapp.databinding.HolderTeaserSmallBindingImpl;
import de.fenrevia.pp_newsapp.databinding.HolderTeaserSmallBindingSw720dpImpl;
import de.fenrevia.pp_newsapp.databinding.HolderTeaserSmallBindingW320dpImpl;
import de.fenrevia.pp_newsapp.databinding.HolderTeaserSmallBindingW400dpImpl;
import de.fenrevia.pp_newsapp.databinding.HolderTeaserSmallTbltBindingImpl;
import de.fenrevia.pp_newsapp.databinding.ViewResortBlockHeaderBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Maps each resource id to a local number from 1 to 5. SparseIntArray.get returns 0 for an
   * unknown key, so 0 is never used as a local number and callers test for > 0. A new layout needs
   * an entry here, a case in getDataBinder and its tags in InnerLayoutIdLookup.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(de.echo.newsapp.R.layout.fragment_mycard, 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(de.echo.newsapp.R.layout.fragment_scanner_main, 2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(de.echo.newsapp.R.layout.holder_teaser_small, 3);
      INTERNAL_LAYOUT_ID_LOOKUP.put(de.echo.newsapp.R.layout.holder_teaser_small_tblt, 4);
      INTERNAL_LAYOUT_ID_LOOKUP.put(de.echo.newsapp.R.layout.view_resort_block_header, 5);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An id missing from the table yields 0, skips the whole block and ends in return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root tag carries the resource folder and layout name, and it is the only thing that
      // tells apart variants sharing one resource id.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          if("layout/fragment_mycard_0".equals(tag)) {
            return new FragmentMycardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_mycard is invalid. Received: " + tag);
        }
        case  2: {
          if("layout/fragment_scanner_main_0".equals(tag)) {
            return new FragmentScannerMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_scanner_main is invalid. Received: " + tag);
        }
        // holder_teaser_small exists in four resource folders under one resource id, so the tag
        // picks the class: "layout-w400dp/holder_teaser_small_0" gives
        // HolderTeaserSmallBindingW400dpImpl. A tag from any other folder falls through to the
        // exception.
        case  3: {
          if("layout-sw720dp/holder_teaser_small_0".equals(tag)) {
            return new HolderTeaserSmallBindingSw720dpImpl(component, view);
          }
          if("layout/holder_teaser_small_0".equals(tag)) {
            return new HolderTeaserSmallBindingImpl(component, view);
          }
          if("layout-w400dp/holder_teaser_small_0".equals(tag)) {
            return new HolderTeaserSmallBindingW400dpImpl(component, view);
          }
          if("layout-w320dp/holder_teaser_small_0".equals(tag)) {
            return new HolderTeaserSmallBindingW320dpImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for holder_teaser_small is invalid. Received: " + tag);
        }
          case  4: {
              if("layout/holder_teaser_small_tblt_0".equals(tag)) {
                  return new HolderTeaserSmallTbltBindingImpl(component, view);
              }
              throw new IllegalArgumentException("The tag for holder_teaser_small_tblt is invalid. Received: " + tag);
          }
          case  5: {
              if("layout/view_resort_block_header_0".equals(tag)) {
                  return new ViewResortBlockHeaderBindingImpl(component, view);
              }
              throw new IllegalArgumentException("The tag for view_resort_block_header is invalid. Received: " + tag);
          }
      }
    }
    // Reached only for layout ids not in INTERNAL_LAYOUT_ID_LOOKUP.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The list holds only the base adapters mapper from the data-binding library.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id not in InnerBrLookup.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // A null or unknown tag gives 0, the same "not found" value that INTERNAL_LAYOUT_ID_LOOKUP
    // uses.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Binding variable ids to their names; id 0 is the "_all" entry.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "ressortBlockEnabled");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Four of the eight tags resolve to the same holder_teaser_small resource id, one per resource
     * folder.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(8);

    static {
      sKeys.put("layout/fragment_mycard_0", de.echo.newsapp.R.layout.fragment_mycard);
      sKeys.put("layout/fragment_scanner_main_0", de.echo.newsapp.R.layout.fragment_scanner_main);
      sKeys.put("layout-sw720dp/holder_teaser_small_0", de.echo.newsapp.R.layout.holder_teaser_small);
      sKeys.put("layout/holder_teaser_small_0", de.echo.newsapp.R.layout.holder_teaser_small);
      sKeys.put("layout-w400dp/holder_teaser_small_0", de.echo.newsapp.R.layout.holder_teaser_small);
      sKeys.put("layout-w320dp/holder_teaser_small_0", de.echo.newsapp.R.layout.holder_teaser_small);
      sKeys.put("layout/holder_teaser_small_tblt_0", de.echo.newsapp.R.layout.holder_teaser_small_tblt);
      sKeys.put("layout/view_resort_block_header_0", de.echo.newsapp.R.layout.view_resort_block_header);
    }
  }
}
