/*
 * Builds a new MediaStore on each call from the application context, for callers outside the
 * package.
 */
package com.brarinix.zoemob.api.media;

import android.content.Context;

public final class MediaStoreFactory {

  private MediaStoreFactory() {
  }

  public static MediaStore getInstance(Context context) {
    return new MediaStore(context.getApplicationContext());
  }
}
