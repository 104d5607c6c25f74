/*
 * Thin wrapper over android.util.Log with fixed levels: error, log and debug pass the caller's
 * tag, while logException always uses "Zoemob" and includes the stack trace.
 */
package com.brarinix.zoemob.api.util;

import android.util.Log;

/**
 * Log output of the app and its data layer. debug lines are written only while debugEnabled.
 */
public final class Logger {

  public static boolean debugEnabled = false;

  private Logger() {
  }

  public static void error(String tag, String message) {
    // String.valueOf turns a null message into the text "null".
    Log.e(tag, String.valueOf(message));
  }

  public static void log(String tag, String message) {
    Log.i(tag, String.valueOf(message));
  }

  public static void debug(String tag, String message) {
    if (debugEnabled) {
      Log.d(tag, String.valueOf(message));
    }
  }

  public static void logException(Throwable throwable) {
    Log.e("Zoemob", String.valueOf(throwable), throwable);
  }
}
