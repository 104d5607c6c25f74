/*
 * Wraps an AccountDao for the device's account: each method opens the database first, and save
 * writes the row before returning its id.
 */
package com.brarinix.zoemob.api.account;

import android.content.Context;

import com.brarinix.zoemob.api.db.Account;
import com.brarinix.zoemob.api.db.AccountDao;

/**
 * The signed-in account of this device.
 */
public final class AccountManager {

  private final AccountDao accountDao;

  AccountManager(Context context) {
    accountDao = new AccountDao(context);
  }

  /**
   * @return the stored account, or null before sign-in.
   */
  public Account getAccount() {
    accountDao.open();
    return accountDao.getFirst();
  }

  public long save(Account account) {
    accountDao.open();
    long id = accountDao.insert(account);
    // Without this commit the held row stays invisible to getAccount, which reads committed rows
    // only.
    accountDao.commit();
    return id;
  }
}
