/*
 * Static helpers that style views and windows: colours looked up by name through App.styleManager,
 * flavour-specific status bar colours, fonts loaded from assets, gradients and compound drawables,
 * plus unit conversions and keyboard hiding. Methods that take a colour name change nothing when
 * the style manager has no colour for it. No method keeps state between calls.
 */
package de.fenrevia.pp_newsapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;

public class LayoutUtils {

  public static void setImageTintList(ImageView imageView, String colorName) {
    Integer colorInt = App.styleManager.color(colorName);

    // An unknown colour name leaves the current tint in place.
    if (colorInt == null) {
      return;
    }
    ColorStateList tintList = ColorStateList.valueOf(colorInt);
    ImageViewCompat.setImageTintList(imageView, tintList);
  }

  public static void setProgressColor(ProgressBar p) {
    // SRC_IN keeps the drawable's shape and alpha but replaces its colours with the spinner
    // colour.
    p.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(p.getContext(), R.color.splash_spinner_color), PorterDuff.Mode.SRC_IN);
  }

  public static void setProgressColor(ProgressBar p, int color) {
    // color is a colour resource id resolved through ContextCompat.getColor, not a packed ARGB
    // value.
    p.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(p.getContext(), color), PorterDuff.Mode.SRC_IN);
  }

  public static Drawable getVectorGraphic(int drawable, Context context) {
    // Passing the context's theme lets theme attributes inside the drawable resolve.
    return context.getResources().getDrawable(drawable, context.getTheme());
  }

  public static int getDisplayWidth(Context context) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    Point size = new Point();
    // Size of the default display in pixels; size.x is the width in the current orientation.
    display.getSize(size);
    return size.x;
  }

  public static int dpToPx(int dp) {
    // Uses the system density rather than a context's and truncates, e.g. at density 2.625, 10 dp
    // gives 26.25 and returns 26.
    return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
  }

  public static void hideSoftKeyboard(Activity activity) {
    if (activity == null)
      return;

    View view = activity.getCurrentFocus();
    // The window token comes from the focused view, so without focus there is nothing to hide.
    if (view == null)
      return;

    InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  public static void setStatusBarColor(Activity activity) {
    // statusBarColor() supplies a colour resource id, resolved here to a colour int.
    setStatusBarColor(ContextCompat.getColor(activity,FlavorConfigurator.Companion.configuration().statusBarColor()), activity);
  }

  public static void setStatusBarColor(String colorName, Activity activity) {
    Integer color = App.styleManager.color(colorName);
    if (color != null) {
      setStatusBarColor(color, activity);
    }
  }

  public static void setStatusBarColor(int color, Activity activity) {
    // On API 23 and up with a light-bar flavour, this flag makes the status icons dark;
    // setSystemUiVisibility replaces the whole flag set with it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && FlavorConfigurator.Companion.configuration().useLightStatusBar()) {
      View decor = activity.getWindow().getDecorView();
      decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
    Window window = activity.getWindow();
    // The window must not be translucent and must draw system bar backgrounds, or
    // setStatusBarColor has no visible effect.
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setStatusBarColor(color);
  }

  public static Typeface getTypeface(String fontType, Context context) {
    Typeface typeface = Typeface.DEFAULT;
    try {
      // A null name makes the switch throw and a missing asset makes createFromAsset throw; both
      // are caught and Typeface.DEFAULT is returned, while names not listed fall back to the Open
      // Sans regular asset.
      switch (fontType) {
        case "OpenSans-Regular":
          typeface = Typeface.createFromAsset(context.getAssets(), "fonts/open_sans_regular.ttf");
          break;
        case "OpenSans-Bold":
          typeface = Typeface.createFromAsset(context.getAssets(), "fonts/open_sans_bold.ttf");
          break;
        case "OpenSans-Semibold":
          typeface = Typeface.createFromAsset(context.getAssets(), "fonts/open_sans_semibold.ttf");
          break;
        case "OpenSans-Light":
          typeface = Typeface.createFromAsset(context.getAssets(), "fonts/open_sans_light.ttf");
          break;
        case "PlayfairDisplay-Regular":
          typeface = Typeface.createFromAsset(context.getAssets(), "fonts/playfair_display.ttf");
          break;
        case "PTSans-Bold":
          typeface = Typeface.createFromAsset(context.getAssets(), "fonts/pt_sans_web_bold.ttf");
          break;
        case "PTSans-Regular":
          typeface = Typeface.createFromAsset(context.getAssets(), "fonts/pt_sans_web_regular.ttf");
          break;
        case "SourceSansPro-Bold":
          typeface = Typeface.createFromAsset(context.getAssets(), "fonts/sourcesanspro_bold.ttf");
          break;
        case "SourceSansPro-Regular":
          typeface = Typeface.createFromAsset(context.getAssets(), "fonts/sourcesanspro_regular.ttf");
          break;
        case "SourceSansPro-SemiBold":
          typeface = Typeface.createFromAsset(context.getAssets(), "fonts/sourcesanspro_semibold.ttf");
          break;
        case "SourceSansPro-Light":
          typeface = Typeface.createFromAsset(context.getAssets(), "fonts/sourcesanspro_light.ttf");
          break;
        case "RobotoCondensed-Bold":
          typeface = Typeface.createFromAsset(context.getAssets(), "fonts/robotocondensed_bold.ttf");
          break;
        case "RobotoCondensed-Light":
          typeface = Typeface.createFromAsset(context.getAssets(), "fonts/robotocondensed_light.ttf");
          break;
        case "RobotoCondensed-Regular":
          typeface = Typeface.createFromAsset(context.getAssets(), "fonts/robotocondensed_regular.ttf");
          break;
        case "Roboto-Medium":
          typeface = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_medium.ttf");
          break;
        case "SourceSerifPro-Regular":
          typeface = Typeface.createFromAsset(context.getAssets(), "fonts/source_serif_pro_regular.ttf");
          break;
        case "SourceSerifPro-Bold":
          typeface = Typeface.createFromAsset(context.getAssets(), "fonts/source_serif_pro_bold.ttf");
          break;
        case "SourceSerifPro-SemiBold":
          typeface = Typeface.createFromAsset(context.getAssets(), "fonts/source_serif_pro_semiBold.ttf");
          break;
        case "SourceSerifPro-Light":
          typeface = Typeface.createFromAsset(context.getAssets(), "fonts/source_serif_pro_light.ttf");
          break;
        case "MoristonPersonal-Bold":
          typeface = Typeface.createFromAsset(context.getAssets(), "fonts/moriston_personal_bold.otf");
          break;
        case "MoristonPersonal-Light":
          typeface = Typeface.createFromAsset(context.getAssets(), "fonts/moriston_personal_light.otf");
          break;
        case "MoristonPersonal-Medium":
          typeface = Typeface.createFromAsset(context.getAssets(), "fonts/moriston_personal_medium.otf");
          break;
        case "MoristonPersonal-Regular":
          typeface = Typeface.createFromAsset(context.getAssets(), "fonts/moriston_personal_regular.otf");
          break;
        case "MoristonPersonal-SemiBold":
          typeface = Typeface.createFromAsset(context.getAssets(), "fonts/moriston_personal_semibold.otf");
          break;
        default:
          typeface = Typeface.createFromAsset(context.getAssets(), "fonts/open_sans_regular.ttf");
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return typeface;
  }

  public static void setGradientBackground(View view, Integer colorFrom, Integer colorTo) {
    if (colorFrom != null && colorTo != null) {
      GradientDrawable gd = new GradientDrawable();
      // With no orientation set, the gradient runs from colorFrom at the top to colorTo at the
      // bottom.
      gd.setColors(new int[]{colorFrom, colorTo});
      gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
      gd.setShape(GradientDrawable.RECTANGLE);
      view.setBackground(gd);
    }
  }

  public static void setVectorDrawableLeft(TextView textView, int drawablesRes, Context context) {
    Drawable left = context.getResources().getDrawable(drawablesRes, context.getTheme());
    // The icon keeps its intrinsic size, and the top, right and bottom compound drawables are
    // cleared.
    textView.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
  }

  public static String removeUnwantedDoubleSlashes(String url) {
    return url.substring(0, 8) + url.substring(8).replace("//", "/");
  }

  public static float pixelsToEms(float pixel) {
    // A plain linear scale, e.g. 16 px gives 0.992.
    return (float) (pixel * 0.062);
  }
}
