/*
 * A static factory that builds a new FormRepositoryImpl on every call, bound to the application
 * context rather than the caller's.
 */
package com.brarinix.zoemob.api.form;

import android.content.Context;

/**
 * Gives the form storage (FormRepository) of the app.
 */
public final class QuizManagerFactory {

  private QuizManagerFactory() {
  }

  public static FormRepository getInstance(Context context) {
    return new FormRepositoryImpl(context.getApplicationContext());
  }
}
