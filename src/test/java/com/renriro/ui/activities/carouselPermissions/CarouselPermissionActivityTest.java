/*
 * Drives the permission carousel under Robolectric. Each test builds the activity through start()
 * and finds pages by their title text with page(). It then clicks their action buttons and checks
 * the permission requests, the settings intents, the status labels and the sample customer stored
 * through the customer manager. The Geocoder shadow registered on the class answers reverse
 * lookups from a static field that start() clears. signIn() stores a company and an account first,
 * because the sample-customer tests expect the customer to carry that company's id and display
 * name.
 */
package com.renriro.ui.activities.carouselPermissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brarinix.zoemob.api.account.AccountManagerFactory;
import com.brarinix.zoemob.api.company.CompanyManagerFactory;
import com.brarinix.zoemob.api.customer.CustomerManager;
import com.brarinix.zoemob.api.customer.CustomerManagerFactory;
import com.brarinix.zoemob.api.db.Account;
import com.brarinix.zoemob.api.db.Company;
import com.brarinix.zoemob.api.db.CustomerProfile;
import com.renriro.R;
import com.renriro.ui.activities.MainActivity;
import com.renriro.ui.activities.QuizTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CarouselPermissionActivityTest.OneAddressGeocoder.class)
public class CarouselPermissionActivityTest {

    /** Reverse geocoding answers with {@link #address}, or with nothing while it is null. */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        /**
         * Static so a test can set it without a handle on the shadow instance Robolectric creates;
         * it outlives a single test, which is why start() resets it.
         */
        static Address address;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // The coordinates and max are ignored, so every lookup in a test gives the same
            // answer; with no address set the list is empty rather than null.
            return address == null ? Collections.<Address>emptyList() : Collections.singletonList(address);
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();

    private CarouselPermissionActivity start() {
        // Cleared before the activity is built so an address left by an earlier test never leaks
        // in; a test that needs one must set it after start() returns.
        OneAddressGeocoder.address = null;
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // the pager and buttons exist and are laid out when the test begins.
        return Robolectric.buildActivity(CarouselPermissionActivity.class).setup().get();
    }

    /** The view of the page at that position; the pager moves there first when it holds no such page. */
    private static View page(CarouselPermissionActivity activity, int position) {
        // Pages are matched by title from R.array.carousel_titles rather than by child index,
        // because a ViewPager keeps only some pages attached and their child order need not follow
        // their position.
        String title = activity.getResources().getStringArray(R.array.carousel_titles)[position];
        // The first pass looks only among attached pages. If none matches, the pager jumps to the
        // position without animation and the main looper is idled so the page gets attached. The
        // second pass then looks again; a page far from the current one is found only after that
        // jump.
        for (int attempt = 0; attempt < 2; attempt++) {
            for (int i = 0; i < activity.viewPager.getChildCount(); i++) {
                View child = activity.viewPager.getChildAt(i);
                if (title.contentEquals(((TextView) child.findViewById(R.id.tvTitle)).getText())) {
                    return child;
                }
            }
            activity.viewPager.setCurrentItem(position, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Reached when even the jump attached no page with that title; a position beyond the
        // titles array throws earlier, at the array lookup.
        throw new AssertionError("page " + position + " not shown");
    }

    private static String status(View page) {
        return ((TextView) page.findViewById(R.id.tvStatus)).getText().toString();
    }

    /**
     * The id returned by save() is set on the company before the account is built, since the
     * account links to the company by that id; callers compare the customer against this returned
     * company.
     */
    private Company signIn() {
        Company company = new Company();
        company.setCompanyId(900);
        company.setName("Acme");
        company.setDisplayName("Acme Field");
        company.setId(CompanyManagerFactory.getInstance(app).save(company));
        Account account = new Account();
        account.setCompanyId(company.getId());
        AccountManagerFactory.getInstance(app).save(account);
        return company;
    }

    /** The first customer stored gets id 1; none other may be stored. */
    private CustomerProfile onlyCustomer() {
        CustomerManager customers = CustomerManagerFactory.getInstance(app);
        assertNull(customers.getCustomer(2));
        return customers.getCustomer(1);
    }

    /**
     * The adapter must hold six pages, with the previous arrow gone on the first and the next
     * arrow gone on the last. Four more clicks from position 1 reach index 5, and four back from 4
     * reach 0.
     */
    @Test
    public void arrowsStepThroughSixPagesAndHideAtTheEnds() {
        CarouselPermissionActivity activity = start();
        assertEquals(6, activity.viewPager.getAdapter().getCount());
        assertEquals(View.GONE, activity.previousButton.getVisibility());

        activity.nextButton.performClick();
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.previousButton.getVisibility());
        assertEquals(View.VISIBLE, activity.nextButton.getVisibility());

        for (int i = 0; i < 4; i++) {
            activity.nextButton.performClick();
        }
        assertEquals(5, activity.viewPager.getCurrentItem());
        assertEquals(View.GONE, activity.nextButton.getVisibility());

        activity.previousButton.performClick();
        assertEquals(4, activity.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.nextButton.getVisibility());
        for (int i = 0; i < 4; i++) {
            activity.previousButton.performClick();
        }
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals(View.GONE, activity.previousButton.getVisibility());
    }

    /**
     * Positions 0 to 4 are clicked in order, and every page but 1 must raise a request under code
     * 101 carrying exactly the listed permissions. Page 1 opens the location source settings
     * screen instead.
     */
    @Test
    public void eachPageAsksForItsPermissionUnderCode101() {
        CarouselPermissionActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        String[][] asked = {
            {Manifest.permission.ACCESS_FINE_LOCATION}, // Android 11 on: background comes alone, after fine
            null,
            {Manifest.permission.CAMERA},
            {Manifest.permission.WRITE_EXTERNAL_STORAGE},
            {Manifest.permission.RECORD_AUDIO}};
        for (int position = 0; position < asked.length; position++) {
            page(activity, position).findViewById(R.id.btAction).performClick();
            if (asked[position] == null) {
                // The settings page starts an activity instead of requesting a permission, so
                // there is no new request to read here.
                Intent settings = shadow.getNextStartedActivity();
                assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", settings.getAction());
                continue;
            }
            // getLastRequestedPermission gives the latest request, so each pass checks the one its
            // own click just made.
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            assertEquals(101, request.requestCode);
            assertArrayEquals(asked[position], request.requestedPermissions);
        }
        assertTrue(activity.locationAsked && activity.locationSettingsAsked && activity.cameraAsked
                && activity.storageAsked && activity.microphoneAsked);
        // Once fine location is granted, a second click on page 0 must ask for background location
        // alone, so that button's request depends on what is already granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        page(activity, 0).findViewById(R.id.btAction).performClick();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                shadow.getLastRequestedPermission().requestedPermissions);
    }

    /**
     * Storage is asked and then refused, camera is granted without being asked, and microphone is
     * neither. After a 101 result their labels must read Refused, Granted and empty.
     */
    @Test
    public void permissionResultShowsGrantedAndRefusedOnlyForAskedOrGranted() {
        CarouselPermissionActivity activity = start();
        View storage = page(activity, 3);
        View camera = page(activity, 2);
        View microphone = page(activity, 4);
        storage.findViewById(R.id.btAction).performClick();
        // Granting through the shadow application gives camera its permission without any request,
        // so its label must follow the live permission state, not the result arrays.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // Another request code leaves the pages as they were.
        activity.onRequestPermissionsResult(7, new String[0], new int[0]);
        assertEquals("", status(storage));
        assertEquals("", status(camera));

        // -1 equals PackageManager.PERMISSION_DENIED, so storage, which was asked, must read
        // Refused.
        activity.onRequestPermissionsResult(101, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {-1});
        assertEquals("Granted", status(camera));
        assertEquals("Refused", status(storage));
        assertEquals("", status(microphone));
    }

    @Test
    public void locationSettingsPageShowsGrantedAfterResumeWithLocationOn() {
        // Location is switched off on the shadow LocationManager before the activity is built, so
        // the settings page starts unresolved.
        ShadowLocationManager device = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        device.setLocationEnabled(false);
        ActivityController<CarouselPermissionActivity> carousel = Robolectric.buildActivity(CarouselPermissionActivity.class).setup();
        View settings = page(carousel.get(), 1);
        settings.findViewById(R.id.btAction).performClick();
        // Pausing and stopping mimic leaving for the settings screen; the label is only expected
        // to change on the way back.
        carousel.pause().stop();

        device.setLocationEnabled(true);
        // Location is turned on while stopped, then the activity returns through restart, start
        // and resume. The view captured earlier is the one checked, so the page must update in
        // place.
        carousel.restart().start().resume();

        assertEquals("Granted", status(settings));
    }

    @Test
    public void startCreatesTheSampleCustomerAtTheLastLocationThenOpensMain() throws Exception {
        Company company = signIn();
        // The customer's coordinates are expected to be this seeded last location, so it is seeded
        // before the activity starts.
        QuizTestSupport.seedLocation();
        CarouselPermissionActivity activity = start();

        page(activity, 5).findViewById(R.id.btAction).performClick();
        // The work completes asynchronously, so the loop sleeps 10 ms and idles the main looper
        // until the activity is finishing. It gives up after 500 rounds, about five seconds, and
        // the assert below then reports the timeout.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A MainActivity built after the flow must not finish during its own setup.
        assertFalse(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing()); // the list, from now on
        CustomerProfile customer = onlyCustomer();
        // The customer takes the company's display name, not its name, and the code 001.
        assertEquals("Acme Field", customer.getName());
        assertEquals("-23.5", customer.getLatitude());
        assertEquals("-46.6", customer.getLongitude());
        assertEquals("001", customer.getCode());
        assertEquals(company.getId(), customer.getCompanyId());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void withoutLastLocationTheCustomerGoesToTheCountryCentreWithTheGeocodedAddress() {
        signIn();
        CarouselPermissionActivity activity = start();
        Address address = new Address(java.util.Locale.GERMANY);
        address.setThoroughfare(" Hauptstrasse ");
        address.setSubThoroughfare("12");
        address.setAddressLine(0, "Hauptstrasse 12");
        address.setAddressLine(1, "Kassel");
        address.setPostalCode(null);
        address.setCountryCode("DE");
        // Set after start() because start() clears it. createSampleCustomer is then called
        // directly, not through the page button, and must be done on return, since no looper is
        // idled.
        OneAddressGeocoder.address = address;

        activity.createSampleCustomer();

        CustomerProfile customer = onlyCustomer();
        assertEquals("My test customer", customer.getName());
        assertEquals("51.165691", customer.getLatitude());
        assertEquals("10.451526", customer.getLongitude());
        assertEquals("Hauptstrasse", customer.getStreet());
        assertEquals("12", customer.getAddressNumber());
        assertEquals("Hauptstrasse 12, Kassel", customer.getAddress());
        assertEquals("", customer.getPostalCode());
        assertEquals("DE", customer.getCountryCode());
    }

    @Test
    @Config(qualifiers = "is-rIS")
    public void aCountryWithoutCentreFallsBackToTheUsCentre() {
        signIn();
        start().createSampleCustomer();

        CustomerProfile customer = onlyCustomer();
        assertEquals("37.09024", customer.getLatitude());
        assertEquals("-95.712891", customer.getLongitude());
        assertNull(customer.getStreet());
    }
}
