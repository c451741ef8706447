/*
 * Abstract data binding base for the scanner screen layout, binding no views or variables beyond
 * the root.
 */
package de.fenrevia.pp_newsapp.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class FragmentScannerMainBinding extends ViewDataBinding {
  public FragmentScannerMainBinding(Object _bindingComponent, View _root, int _localFieldCount
      ) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
