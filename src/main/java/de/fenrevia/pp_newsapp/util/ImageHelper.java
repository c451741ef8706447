/*
 * Loads remote images into ImageViews with Picasso, resized to the view and decoded as RGB_565,
 * which uses two bytes per pixel and drops alpha. A null view or URL loads nothing, and exceptions
 * raised while starting the request go to LogUtils.log.
 */
package de.fenrevia.pp_newsapp.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import timber.log.Timber;

public class ImageHelper {

  public static void setImage(ImageView imageView, String url) {
    if (imageView == null) {
      return;
    }
    setImagePr(imageView, url);
  }
  
  public static void setImagePr(ImageView imageView, String url) {
	    if (url != null) {
	      try {
	        Picasso picasso = Picasso.get();
                picasso.setLoggingEnabled(true);
                picasso.load(url).fit().config(Bitmap.Config.RGB_565).into(imageView);
	      } catch (Exception e) {
	        LogUtils.log(e.getMessage());
	      }
	    }
	  }
  
  public static void setImageCropped(ImageView imageView, String url) {
    if (imageView == null) {
      return;
    }
    doSetImageCropped(imageView, url);
  }
  
  public static void doSetImageCropped(ImageView imageView, String url) {
	  Timber.d("setImageCropped: %s", url);
    if (url != null) { 
      try {
    		Picasso picasso = Picasso.get();
    		picasso.setLoggingEnabled(true);
			// centerCrop keeps the aspect ratio by filling the view and trimming whatever
			// overflows it.
			picasso.load(url).fit().centerCrop().config(Bitmap.Config.RGB_565).into(imageView);
      } catch (Exception e) {
        LogUtils.log(e.getMessage());
      } 
    }
  } 
}
