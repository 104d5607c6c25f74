package com.renriro.ui.activities.carouselPermissions;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.renriro.R;
import com.renriro.app.ZmActivity;
import com.renriro.general.AppUtils;
import com.renriro.ui.activities.MainActivity;
import com.google.android.gms.maps.model.LatLng;
import com.brarinix.zoemob.api.account.AccountManagerFactory;
import com.brarinix.zoemob.api.company.CompanyManagerFactory;
import com.brarinix.zoemob.api.customer.CustomerManager;
import com.brarinix.zoemob.api.customer.CustomerManagerFactory;
import com.brarinix.zoemob.api.db.Account;
import com.brarinix.zoemob.api.db.Company;
import com.brarinix.zoemob.api.db.CustomerProfile;
import com.brarinix.zoemob.api.db.LocationRecord;
import com.brarinix.zoemob.api.location.LocationManager2;
import com.brarinix.zoemob.api.location.LocationManagerFactory;
import com.brarinix.zoemob.api.permissions.PermissionUtils;
import com.brarinix.zoemob.api.settings.Settings;
import com.brarinix.zoemob.api.settings.SettingsFactory;
import com.brarinix.zoemob.api.util.CountryCoordinates;

import java.util.Locale;

/**
 * Walks a new user through the permissions the app needs, one page each (location, location
 * settings, camera, storage, microphone), and a last page that creates the sample customer of the
 * signed-in company and opens MainActivity. It listens to the pager's page changes itself; its
 * buttons and the pages' buttons call its methods.
 */
public class CarouselPermissionActivity extends ZmActivity implements ViewPager.OnPageChangeListener {
    static final int PERMISSIONS_REQUEST = 101;
    /** Settings key, set once the carousel has ended: from then on the launcher shows the list. */
    public static final String ENDED_SETTING = "permissionCarouselEnded";

    Context context;
    Settings preferences;
    LocationManager2 locationStore;

    ViewPager viewPager;
    View previousButton;
    View nextButton;
    PermissionPagesAdapter pagesAdapter;

    boolean locationAsked = false;
    boolean locationSettingsAsked = false;
    boolean cameraAsked = false;
    boolean storageAsked = false;
    boolean microphoneAsked = false;

    private Company company;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carousel_permission);

        context = this;
        preferences = SettingsFactory.getInstance(context);
        locationStore = LocationManagerFactory.getInstance(context);
        Account account = AccountManagerFactory.getInstance(context).getAccount();
        if (account != null) {
            company = CompanyManagerFactory.getInstance(context).getCompany(account.getCompanyId());
        }

        viewPager = (ViewPager) findViewById(R.id.vpCarousel);
        previousButton = findViewById(R.id.btPrevious);
        nextButton = findViewById(R.id.btNext);

        pagesAdapter = new PermissionPagesAdapter(this);
        viewPager.setAdapter(pagesAdapter);
        viewPager.addOnPageChangeListener(this);
        nextButton.setOnClickListener(this::showNextPage);
        previousButton.setOnClickListener(this::showPreviousPage);
    }

    /**
     * Back from the settings or another screen: the pages show their state anew.
     */
    @Override
    protected void onResume() {
        super.onResume();
        pagesAdapter.update();
    }

    /**
     * The page shown has changed: its state is shown anew (a setting may have changed meanwhile).
     */
    void onPageChanged(int position) {
        pagesAdapter.update();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST) {
            runOnUiThread(pagesAdapter::update);
        }
    }

    /**
     * The last page's button: the sample customer is created on a worker thread, then the carousel
     * closes and MainActivity opens.
     */
    void finishCarousel() {
        new Thread(this::createSampleCustomerAndEnd).start();
    }

    private void createSampleCustomerAndEnd() {
        if (company != null) {
            createSampleCustomer();
        }
        runOnUiThread(this::endCarousel);
    }

    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Both arrows are shown first, then hidden at the ends: Previous at position 0 and Next at 5
     * or above. This treats the carousel as six pages, 0 to 5.
     */
    public final void onPageSelected(int position) {
        previousButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        if (position <= 0) {
            previousButton.setVisibility(View.GONE);
        }

        if (position >= 5) {
            nextButton.setVisibility(View.GONE);
        }
        onPageChanged(position);
    }

    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * Steps forward one page. Past the last page the pager clamps the index.
     */
    final void showNextPage(View view) {
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    /**
     * Steps back one page. At page 0 the pager clamps the index, so nothing moves.
     */
    final void showPreviousPage(View view) {
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }

    /**
     * The asked flag is set before the system dialog opens. Below Android 11 fine and
     * background location are asked together; from 11 on the system ignores such a request, so
     * fine location is asked first and background location alone once fine is granted. Request
     * code 101 is shared by every permission button.
     */
    final void askLocation(View view) {
        locationAsked = true;
        String[] PERMISSIONS = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION"};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            String asked = PermissionUtils.hasPermission(this, PERMISSIONS[0]) ? PERMISSIONS[1] : PERMISSIONS[0];
            PERMISSIONS = new String[]{asked};
        }
        ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSIONS_REQUEST);
    }

    /**
     * Opens the system location settings screen. startActivity is used, so no result comes back to
     * the activity.
     */
    final void openLocationSettings(View view) {
        locationSettingsAsked = true;
        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        startActivity(intent);
    }

    /**
     * Camera request under the same code 101 used by the other permission buttons.
     */
    final void askCamera(View view) {
        cameraAsked = true;
        String[] PERMISSIONS = new String[]{"android.permission.CAMERA"};
        ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSIONS_REQUEST);
    }

    /**
     * Storage write request, also code 101. The asked flag is set before the dialog appears.
     */
    final void askStorage(View view) {
        storageAsked = true;
        String[] PERMISSIONS = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
        ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSIONS_REQUEST);
    }

    /**
     * Microphone request under shared code 101. The asked flag is set before the request.
     */
    final void askMicrophone(View view) {
        microphoneAsked = true;
        String[] PERMISSIONS = new String[]{"android.permission.RECORD_AUDIO"};
        ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSIONS_REQUEST);
    }

    /**
     * The carousel has ended: from now on the launcher shows the list, which opens in its place.
     */
    private void endCarousel() {
        preferences.setString(ENDED_SETTING, "true");
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Creates one sample customer for the signed-in company. It is placed at the device's last
     * stored location, or else at the center of the locale's country, falling back to the US center
     * when that country has no entry.
     */
    final void createSampleCustomer() {
        String deviceId = preferences.getString("deviceId");
        CustomerProfile customer = new CustomerProfile();
        String customerName = getString(R.string.my_test_customer);
        LatLng position;
        LocationRecord locationRecord;
        // A stored location also switches the name to the company's display name. Otherwise the
        // localized test-customer name is kept.
        if ((locationRecord = locationStore.getLastLocation(deviceId)) != null) {
            position = new LatLng(locationRecord.toLocation().getLatitude(), locationRecord.toLocation().getLongitude());
            customerName = this.company.getDisplayName();
        } else {
            Locale locale = AppUtils.getLocale(context);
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
        Address address = AppUtils.getAddress(context, new LatLng(position.latitude, position.longitude));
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
        CustomerManager customerManager = CustomerManagerFactory.getInstance(context);
        customerManager.add(customer);
        customerManager.save();
    }
}
