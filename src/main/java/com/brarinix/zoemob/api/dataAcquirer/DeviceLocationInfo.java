/*
 * Collects cell, carrier code, GPS and Wi-Fi details about the device into mostly static fields
 * that any caller can read through the static getters. Constructing an instance refreshes cell ID,
 * location area code, MCC, MNC and GPS state, but only when both coarse and fine location
 * permission are granted; otherwise the earlier static values stay. Carrier name, subscriber ID,
 * network type, percent and the cached name, count and time are stored only through their setters.
 * The instance methods for SSID and BSSID depend on the static network type having been set to
 * "wifi" beforehand.
 */
package com.brarinix.zoemob.api.dataAcquirer;

import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.brarinix.zoemob.api.permissions.PermissionUtils;

/**
 * Helper class that retrieves the current location info
 */
public final class DeviceLocationInfo {

    public static boolean available;
    private static boolean gpsEnabled;
    
    /**
     * -1 means not read yet; after a GSM read only the low 16 bits are kept, so the value lies
     * between 0 and 65535.
     */
    private static int cellId = -1;
    private static int locationAreaCode = -1;
    private static String carrierName;
    
    private static int mcc = -1;
    private static int mnc = -1;
    
    private static int signalMask = 31;
    private static int signalLevel = 99;
    
    private static String subscriberId;
    private static String networkType;
    
    /**
     * Per-instance cache filled by getWifiInfo; it stays null while Wi-Fi state permission is
     * missing, so the permission check runs again on the next call.
     */
    private WifiInfo cachedWifiInfo = null;
    
    private Context context;
    private String label;
   
    private static float percent;
    
    /**
     * Set together by setCachedInfo and read back only through their getters.
     */
    private static String cachedName;
    private static long cachedTime;
    private static int cachedCount;
    
    private static float placeholderValue = -3.23232f;

    public static boolean isGpsEnabled() {
        return gpsEnabled;
    }

    public static int getCellId() {
        return cellId;
    }

    public static int getMcc() {
        return mcc;
    }

    public static int getMnc() {
        return mnc;
    }

    public static int getLocationAreaCode() {
        return locationAreaCode;
    }

    public static String getCarrierName() {
        return carrierName;
    }

    public static void setCarrierName(String carrierName) {
        DeviceLocationInfo.carrierName = carrierName;
    }

    public static void setSubscriberId(String subscriberId) {
        DeviceLocationInfo.subscriberId = subscriberId;
    }

    public static void setNetworkType(String networkType) {
        DeviceLocationInfo.networkType = networkType;
    }

    public static String getSubscriberId() {
        return subscriberId;
    }

    public static void setCachedInfo(String name, int count, long time) {
        DeviceLocationInfo.cachedName = name;
        DeviceLocationInfo.cachedCount = count;
        DeviceLocationInfo.cachedTime = time;
    }

    public static long getCachedTime() {
        return cachedTime;
    }

    public static String getCachedName() {
        return cachedName;
    }

    public static int getCachedCount() {
        return cachedCount;
    }

    public static String getNetworkType() {
        return networkType;
    }

    /**
     * Reads cell, carrier code and GPS state into the static fields. Without coarse and fine
     * location permission nothing is read, and earlier values remain.
     */
    public DeviceLocationInfo(Context context) {
        this.context = context;

        if (PermissionUtils.hasPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION)
                && PermissionUtils.hasPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION)) {

            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null)
                return;

            if (tm != null) {
                // MCC and MNC are refreshed for any non-null cell location, GSM or not, while cell
                // ID and area code change only for a GSM cell.
                final CellLocation loc = tm.getCellLocation();
                if (loc != null) {
                    if (loc instanceof GsmCellLocation) {
                        GsmCellLocation gcl = (GsmCellLocation) loc;

                        cellId = gcl.getCid();
                        // Masking keeps the low 16 bits: a cell ID of 0x1ABCDE becomes 0xBCDE, and
                        // -1 becomes 65535.
                        cellId &= 0xffff;

                        locationAreaCode = gcl.getLac();
                        locationAreaCode &= 0xffff;
                    }

                    // MCC and MNC come from the context's resource configuration, not from the
                    // telephony service.
                    final Configuration config = this.context.getResources().getConfiguration();
                    mcc = config.mcc;
                    mnc = config.mnc;
                }
            }

            final LocationManager locMan = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
            // If the provider query throws, gpsEnabled keeps whatever value it held before.
            try {
                gpsEnabled = locMan.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception e) {
                // Discard.
            }
        }

    }

    public static float getPercent() {
        return percent;
    }

    public static void setPercent(float percent) {
        // Stores the fraction as a percentage, so 0.42 becomes 42.0, and getPercent returns the
        // scaled value.
        DeviceLocationInfo.percent = percent * 100;
    }

    public static float getPlaceholderValue() {
        return placeholderValue;
    }

    public final String getLabel() {
        return label;
    }
  

    /**
     * Returns the cached connection info if present; otherwise it needs Wi-Fi state permission
     * before querying the Wi-Fi service, and it caches the result for this instance only.
     */
    private WifiInfo getWifiInfo() {
        if (this.cachedWifiInfo != null) {
            return cachedWifiInfo;
        }

        if (!PermissionUtils.hasPermission(this.context, Manifest.permission.ACCESS_WIFI_STATE)) {
            return null;
        }

        final WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        cachedWifiInfo = wifiMan.getConnectionInfo();

        return cachedWifiInfo;
    }

    /**
     * Returns an empty string unless the static network type equals "wifi" ignoring case and Wi-Fi
     * info is available; for example "WIFI" passes, while "mobile" yields "".
     */
    public final String getWifiSsid() {
        if (networkType == null) {
            return "";
        }

        if (!networkType.equalsIgnoreCase("wifi")) {
            return "";
        }

        final WifiInfo info = getWifiInfo();
        if (info == null) {
            return "";
        }

        return info.getSSID();
    }

    /**
     * Uses the same network type and permission gate as getWifiSsid, but returns the access
     * point's BSSID.
     */
    public final String getWifiBssid() {
        if (networkType == null) {
            return "";
        }

        if (!networkType.equalsIgnoreCase("wifi")) {
            return "";
        }

        final WifiInfo info = getWifiInfo();
        if (info == null) {
            return "";
        }

        return info.getBSSID();
    }
}
