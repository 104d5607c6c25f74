package com.renriro.ui.activities.carouselPermissions;

import android.location.Address;

import com.renriro.R;
import com.renriro.general.AppUtils;
import com.google.android.gms.maps.model.LatLng;
import com.brarinix.zoemob.api.customer.CustomerManager;
import com.brarinix.zoemob.api.customer.CustomerManagerFactory;
import com.brarinix.zoemob.api.db.Company;
import com.brarinix.zoemob.api.db.CustomerProfile;
import com.brarinix.zoemob.api.db.LocationRecord;
import com.brarinix.zoemob.api.util.CountryCoordinates;

import java.util.Locale;

/**
 * Creates one sample customer for the given company. It is placed at the device's last stored
 * location, or else at the center of the locale's country, falling back to the US center when that
 * country has no entry.
 */
final class CarouselPermissionActivity$16 implements Runnable {
    final CarouselPermissionActivity activity;
    final Company company;

    CarouselPermissionActivity$16(CarouselPermissionActivity activity, Company company) {
        this.activity = activity;
        this.company = company;
    }

    public final void run() {
        String deviceId = this.activity.preferences.getString("deviceId");
        CustomerProfile customer = new CustomerProfile();
        String customerName = this.activity.getString(R.string.my_test_customer);
        LatLng position;
        LocationRecord locationRecord;
        // A stored location also switches the name to the company's display name. Otherwise the
        // localized test-customer name is kept.
        if ((locationRecord = this.activity.locationStore.getLastLocation(deviceId)) != null) {
            position = new LatLng(locationRecord.toLocation().getLatitude(), locationRecord.toLocation().getLongitude());
            customerName = this.company.getDisplayName();
        } else {
            Locale locale = AppUtils.getLocale(this.activity.context);
            position = CountryCoordinates.CENTERS.get(locale.getCountry());
            if (position == null) {
                position = CountryCoordinates.CENTERS.get("US");
            }
        }
        // Coordinates are stored as text, so a latitude of -23.5 is saved as "-23.5".
        customer.setLatitude("" + position.latitude);
        customer.setLongitude("" + position.longitude);
        // Reverse geocoding may return null. In that case only the coordinates and the fixed
        // fields below are set. Every address part goes through sanitize.
        Address address = AppUtils.getAddress(this.activity.context, new LatLng(position.latitude, position.longitude));
        if (address != null) {
            customer.setStreet(AppUtils.sanitize(address.getThoroughfare()));
            customer.setAddress(AppUtils.sanitize(AppUtils.formatAddress(address)));
            customer.setAddressNumber(AppUtils.sanitize(address.getSubThoroughfare()));
            customer.setState(AppUtils.sanitize(address.getAdminArea()));
            customer.setNeighborhood(AppUtils.sanitize(address.getSubLocality()));
            customer.setPostalCode(AppUtils.sanitize(address.getPostalCode()));
            customer.setCountry(AppUtils.sanitize(address.getCountryName()));
            customer.setCountryCode(AppUtils.sanitize(address.getCountryCode()));
        }
        // Each run writes another customer with code "001". Nothing here looks for an existing one
        // first.
        customer.setCode("001");
        customer.setName(customerName);
        customer.setFlag("n");
        customer.setRemoteId(-1L);
        customer.setCompanyId(this.company.getId());
        customer.setStatus(0);
        CustomerManager customerManager = CustomerManagerFactory.getInstance(this.activity.context);
        customerManager.add(customer);
        customerManager.save();
    }
}
