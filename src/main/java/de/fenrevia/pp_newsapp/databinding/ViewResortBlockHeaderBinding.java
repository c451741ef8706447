/*
 * Abstract data binding for the view_resort_block_header layout, holding no view fields of its
 * own. The concrete subclass implements the ressortBlockEnabled setter that toggles the spacer.
 * Instances come from the inflate methods.
 */
package de.fenrevia.pp_newsapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.echo.newsapp.R;

/**
 * Binding of the ressort block header. The variable ressortBlockEnabled shows the unnamed spacer
 * that separates a block from the one above.
 */
public abstract class ViewResortBlockHeaderBinding extends ViewDataBinding {

  /**
   * Last value passed to setRessortBlockEnabled; the concrete binding reads it when it rebinds.
   */
  public Boolean mRessortBlockEnabled;

  public ViewResortBlockHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setRessortBlockEnabled(@Nullable Boolean ressortBlockEnabled);

  @NonNull
  public static ViewResortBlockHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewResortBlockHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewResortBlockHeaderBinding>inflateInternal(inflater, R.layout.view_resort_block_header, root, attachToRoot, component);
  }
}
