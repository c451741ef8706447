/*
 * Abstract data binding base for the card screen layout, holding references to its web view, back
 * button area, header container and header text, progress overlay and bottom marker view. A
 * generated subclass resolves these views from the inflated layout and passes them to the
 * constructor. Each field is therefore assigned once and stays fixed for the binding's life.
 */
package de.fenrevia.pp_newsapp.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class FragmentMycardBinding extends ViewDataBinding {
  @NonNull
  public final WebView mycardWebview;

  @NonNull
  public final ImageView navigationBackClickArea;

  @NonNull
  public final RelativeLayout navigationHeaderContainer;

  @NonNull
  public final TextView navigationHeaderText;

  @NonNull
  public final View progressLayout;

  @NonNull
  public final View webviewBottomPoint;

  public FragmentMycardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      WebView mycardWebview, ImageView navigationBackClickArea,
      RelativeLayout navigationHeaderContainer, TextView navigationHeaderText,
      View progressLayout, View webviewBottomPoint) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mycardWebview = mycardWebview;
    this.navigationBackClickArea = navigationBackClickArea;
    this.navigationHeaderContainer = navigationHeaderContainer;
    this.navigationHeaderText = navigationHeaderText;
    this.progressLayout = progressLayout;
    this.webviewBottomPoint = webviewBottomPoint;
  }
}
