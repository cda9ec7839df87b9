package com.zc.molihealth.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.File;

/**
 * 
 * Facade for Android compatibility, where support is needed.
 *
 */
public class AndroidCompatUtils {

  /**
   * Override transition.
   *
   * @param activity the activity
   * @param enterAnim the enter anim
   * @param exitAnim the exit anim
   */
  @TargetApi(5)
  public static void overrideTransition(Activity activity, int enterAnim, int exitAnim) {  
    // @TargetApi only quiets lint for API 5. It adds no runtime version check, so callers must
    // already be at that level or above.
    activity.overridePendingTransition(enterAnim, exitAnim);
  }
  
  /**
   * Gets a bitmap thumbnail for the given image id.
   */
  @TargetApi(7)
  public static Bitmap getThumbnail(ContentResolver resolver, long origId, int kind, BitmapFactory.Options options) {
    // Like the method above, this adds no check and needs API 7 or above.
    return MediaStore.Images.Thumbnails.getThumbnail(resolver, origId, kind, options);
  }
 
  /**
   * Gets the external cache directory
   */
  @TargetApi(8)
  public static File getExternalCacheDirectory(Context context) {
    // This needs API 8 or above. It returns null when external storage is not available.
    return context.getExternalCacheDir();
  }
  

  
}
