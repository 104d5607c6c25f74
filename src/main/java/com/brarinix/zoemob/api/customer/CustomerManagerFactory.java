/*
 * Builds a fresh CustomerManager on every call, giving it the application context rather than the
 * caller's own.
 */
package com.brarinix.zoemob.api.customer;

import android.content.Context;

public final class CustomerManagerFactory {

  private CustomerManagerFactory() {
  }

  public static CustomerManager getInstance(Context context) {
    return new CustomerManager(context.getApplicationContext());
  }
}
