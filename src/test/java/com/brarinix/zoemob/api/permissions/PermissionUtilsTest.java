/*
 * Tests PermissionUtils checks and requests against Robolectric's permission shadows on the
 * application and on activities. Checks are expected to need every permission listed and to return
 * false for a null context. Requests go through an Activity or a Fragment with request code 5001
 * and do nothing for null callers. The storage request is made only while the permission is
 * missing.
 */
package com.brarinix.zoemob.api.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Build;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

  private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
  private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
  private static final String CAMERA = Manifest.permission.CAMERA;
  private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

  private Application app;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
  }

  @Test
  public void checksAndRequestsPermissions() {
    shadowOf(app).grantPermissions(FINE, COARSE);
    assertTrue(PermissionUtils.hasLocationPermissions(app));
    assertFalse(PermissionUtils.hasPermission(app, CAMERA));

    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    PermissionUtils.requestActivityPermissions(activity, new String[] {CAMERA});
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    assertArrayEquals(new String[] {CAMERA}, request.requestedPermissions);
    // Requests made straight from an activity carry 5001 unchanged.
    assertEquals(5001, request.requestCode);
  }

  @Test
  public void checksNeedEveryPermissionAsked() {
    // A null context gives false, and fine location without coarse is not enough.
    assertFalse(PermissionUtils.hasLocationPermissions(null));
    shadowOf(app).grantPermissions(FINE);
    assertFalse(PermissionUtils.hasLocationPermissions(app));
    assertFalse(PermissionUtils.hasBackgroundLocationPermission(app));
    assertFalse(PermissionUtils.hasBackgroundLocationPermission(null));
    int sdk = Build.VERSION.SDK_INT;
    // On SDK P the background check returns true without any grant; SDK_INT is put back before the
    // grant below so the last background check runs at the real level.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P); // no such permission
    assertTrue(PermissionUtils.hasBackgroundLocationPermission(app));
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION, CAMERA);
    assertTrue(PermissionUtils.hasBackgroundLocationPermission(app));

    assertTrue(PermissionUtils.hasAllPermissions(app, new String[0]));
    // FINE and CAMERA are granted but COARSE never is, so one missing permission makes the result
    // false.
    assertFalse(PermissionUtils.hasAllPermissions(app, new String[] {FINE, COARSE, CAMERA}));
  }

  @Test
  public void requestsGoThroughTheFragmentAndOnlyForMissingStorage() {
    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    Fragment fragment = new Fragment();
    activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();

    // None of the calls with null records a request.
    PermissionUtils.requestFragmentPermissions(null, new String[] {CAMERA});
    PermissionUtils.requestActivityPermissions(null, new String[] {CAMERA});
    PermissionUtils.requestWriteStoragePermission(null);
    assertNull(shadowOf(activity).getLastRequestedPermission());

    PermissionUtils.requestFragmentPermissions(fragment, new String[] {FINE, COARSE});
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    assertArrayEquals(new String[] {FINE, COARSE}, request.requestedPermissions);
    // A request sent through a fragment reaches the activity with extra high bits in its code, so
    // only the low 16 bits are compared with 5001.
    assertEquals(5001, request.requestCode & 0xffff);

    PermissionUtils.requestWriteStoragePermission(activity);
    assertArrayEquals(new String[] {WRITE},
      shadowOf(activity).getLastRequestedPermission().requestedPermissions);

    // A fresh activity is used so that the request recorded on the first activity cannot hide a
    // missing one.
    FragmentActivity granted = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    shadowOf(app).grantPermissions(WRITE);
    PermissionUtils.requestWriteStoragePermission(granted);
    assertNull(shadowOf(granted).getLastRequestedPermission());
  }
}
