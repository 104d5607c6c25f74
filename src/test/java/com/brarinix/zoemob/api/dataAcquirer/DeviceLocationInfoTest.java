/*
 * Checks that building a DeviceLocationInfo from the application fills static getters with the
 * cell id, area code, carrier codes and GPS state, using Robolectric shadows of the telephony and
 * location services. Each test grants or denies permissions, seeds the shadows through device,
 * then constructs a new DeviceLocationInfo and reads the statics. The values outlive each
 * construction, so a later read shows whatever the last successful construction stored.
 */
package com.brarinix.zoemob.api.dataAcquirer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The mcc310-mnc260 qualifier is the only source of the 310 and 260 that the tests expect from
 * getMcc and getMnc.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc310-mnc260")
public class DeviceLocationInfoTest {

  private Application app;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
  }

  /**
   * Seeds the shadow TelephonyManager's cell and the shadow LocationManager's GPS provider flag;
   * it has to run before new DeviceLocationInfo(app), because the values are read during
   * construction.
   */
  private void device(CellLocation cell, boolean gps) {
    shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
      .setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
  }

  private static GsmCellLocation gsm(int lac, int cid) {
    GsmCellLocation cell = new GsmCellLocation();
    cell.setLacAndCid(lac, cid);
    return cell;
  }

  @Test
  public void readsCellCarrierCodesAndGpsState() {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    device(gsm(0x1f00a, 70000), true);

    new DeviceLocationInfo(app);
    // Only the low 16 bits of each value are expected: 70000 & 0xffff is 4464, and the area code
    // 0x1f00a becomes 0xf00a.
    assertEquals(70000 & 0xffff, DeviceLocationInfo.getCellId());
    assertEquals(0xf00a, DeviceLocationInfo.getLocationAreaCode());
    assertEquals(310, DeviceLocationInfo.getMcc());
    assertEquals(260, DeviceLocationInfo.getMnc());
    assertTrue(DeviceLocationInfo.isGpsEnabled());
  }

  @Test
  public void readsOnlyWithCoarseAndFineLocationAndCellsOnlyFromGsm() {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    device(gsm(11, 12), true);
    new DeviceLocationInfo(app);

    // With fine location denied, and then with coarse denied and fine granted, the new cell 21/22
    // and GPS off are never taken in; the 11/12 cell and GPS on from the first construction
    // remain, so both permissions are needed.
    shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    device(gsm(21, 22), false);
    new DeviceLocationInfo(app);
    shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    new DeviceLocationInfo(app);
    assertEquals(12, DeviceLocationInfo.getCellId());
    assertEquals(11, DeviceLocationInfo.getLocationAreaCode());
    assertTrue(DeviceLocationInfo.isGpsEnabled());

    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    // Both permissions are held again, so the GPS state is refreshed to false, but the cell id
    // stays 12 because a CdmaCellLocation is not read; the mcc still comes from the configuration.
    device(new CdmaCellLocation(), false);
    new DeviceLocationInfo(app);
    assertEquals(12, DeviceLocationInfo.getCellId());
    assertEquals(310, DeviceLocationInfo.getMcc());
    assertFalse(DeviceLocationInfo.isGpsEnabled());
  }
}
