/*
 * Abstract data binding base for the small teaser item, holding its image, card, holder layouts,
 * plus icons, teaser and title text, and one bindable flag. The static inflate methods inflate the
 * holder_teaser_small layout through the data binding library, which returns the generated
 * subclass for that layout. That subclass resolves the views, passes them to this constructor, and
 * implements the flag setter that drives container visibility.
 */
package de.fenrevia.pp_newsapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.presentation.lib.ui.ParallaxImageView;

public abstract class HolderTeaserSmallBinding extends ViewDataBinding {
  @NonNull
  public final ParallaxImageView articleImage;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final RelativeLayout imageholder;

  @NonNull
  public final RelativeLayout miniteaserImageHolder;

  @NonNull
  public final ImageView plusicon;

  @NonNull
  public final ImageView plusiconBlock;

  @NonNull
  public final TextView teaser;

  @NonNull
  public final RelativeLayout textholder;

  @NonNull
  public final TextView title;

  /**
   * Written only by the subclass setter and read during executeBindings, where a null value is
   * treated like false.
   */
  public Boolean mRessortBlockEnabled;

  public HolderTeaserSmallBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ParallaxImageView articleImage, MaterialCardView card, RelativeLayout imageholder,
      RelativeLayout miniteaserImageHolder, ImageView plusicon, ImageView plusiconBlock,
      TextView teaser, RelativeLayout textholder, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.articleImage = articleImage;
    this.card = card;
    this.imageholder = imageholder;
    this.miniteaserImageHolder = miniteaserImageHolder;
    this.plusicon = plusicon;
    this.plusiconBlock = plusiconBlock;
    this.teaser = teaser;
    this.textholder = textholder;
    this.title = title;
  }

  /**
   * Implementations store the value, mark it dirty and request a rebind rather than touching views
   * directly.
   */
  public abstract void setRessortBlockEnabled(@Nullable Boolean ressortBlockEnabled);

  @NonNull
  public static HolderTeaserSmallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the library's default binding component; root and attachToRoot behave as in a normal
    // layout inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HolderTeaserSmallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns its binding, typed here as this base class.
    return ViewDataBinding.<HolderTeaserSmallBinding>inflateInternal(inflater, R.layout.holder_teaser_small, root, attachToRoot, component);
  }
}
