/*
 * Abstract data binding for the holder_teaser_small_tblt layout, holding the card and the two plus
 * icons as fields. The concrete subclass implements the ressortBlockEnabled setter, which drives
 * the badge containers. Instances come from the inflate methods, which create the generated
 * binding for that layout.
 */
package de.fenrevia.pp_newsapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

import de.echo.newsapp.R;

/**
 * Row binding for the tablet's horizontal small teaser. Like the phone teaser, the variable
 * ressortBlockEnabled decides which of two unnamed badge containers is shown.
 */
public abstract class HolderTeaserSmallTbltBinding extends ViewDataBinding {
  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final ImageView plusicon;

  @NonNull
  public final ImageView plusiconBlock;

  /**
   * Last value passed to setRessortBlockEnabled; when bindings run, null is read as false.
   */
  public Boolean mRessortBlockEnabled;

  public HolderTeaserSmallTbltBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialCardView card, ImageView plusicon, ImageView plusiconBlock) {
    super(_bindingComponent, _root, _localFieldCount);
    this.card = card;
    this.plusicon = plusicon;
    this.plusiconBlock = plusiconBlock;
  }

  /**
   * Implementations store the value and schedule a rebind rather than touching the views at once.
   */
  public abstract void setRessortBlockEnabled(@Nullable Boolean ressortBlockEnabled);

  @NonNull
  public static HolderTeaserSmallTbltBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload with the app-wide default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HolderTeaserSmallTbltBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<HolderTeaserSmallTbltBinding>inflateInternal(inflater, R.layout.holder_teaser_small_tblt, root, attachToRoot, component);
  }
}
