/*
 * Builds a fresh AccountManager on every call, giving it the application context rather than the
 * caller's own.
 */
package com.brarinix.zoemob.api.account;

import android.content.Context;

public final class AccountManagerFactory {

  private AccountManagerFactory() {
  }

  public static AccountManager getInstance(Context context) {
    return new AccountManager(context.getApplicationContext());
  }
}
