/*
 * Wraps an AppUserDao: each method opens the database first, and save commits its row at once,
 * returning the new or kept id.
 */
package com.brarinix.zoemob.api.appuser;

import android.content.Context;

import com.brarinix.zoemob.api.db.AppUser;
import com.brarinix.zoemob.api.db.AppUserDao;

/**
 * The stored app users.
 */
public final class AppUserManager {

  private final AppUserDao appUserDao;

  AppUserManager(Context context) {
    appUserDao = new AppUserDao(context);
  }

  /**
   * @return the user of that id, or null.
   */
  public AppUser getAppUser(long id) {
    appUserDao.open();
    return appUserDao.getById(id);
  }

  public long save(AppUser user) {
    appUserDao.open();
    long id = appUserDao.insert(user);
    // Commits now so getAppUser can read the row straight away.
    appUserDao.commit();
    return id;
  }
}
