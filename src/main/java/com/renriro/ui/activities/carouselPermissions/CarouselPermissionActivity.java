package com.renriro.ui.activities.carouselPermissions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.renriro.R;
import com.renriro.app.ZmActivity;
import com.renriro.ui.activities.MainActivity;
import com.brarinix.zoemob.api.account.AccountManagerFactory;
import com.brarinix.zoemob.api.company.CompanyManagerFactory;
import com.brarinix.zoemob.api.db.Account;
import com.brarinix.zoemob.api.db.Company;
import com.brarinix.zoemob.api.location.LocationManager2;
import com.brarinix.zoemob.api.location.LocationManagerFactory;
import com.brarinix.zoemob.api.settings.Settings;
import com.brarinix.zoemob.api.settings.SettingsFactory;

/**
 * Walks a new user through the permissions the app needs, one page each (location, location
 * settings, camera, storage, microphone), and a last page that creates the sample customer of the
 * signed-in company and opens MainActivity. Its listeners and runnables are the
 * CarouselPermissionActivity$N classes beside it; it declares no nested class of its own.
 */
public class CarouselPermissionActivity extends ZmActivity {
    static final int PERMISSIONS_REQUEST = 101;
    /** Settings key, set once the carousel has ended: from then on the launcher shows the list. */
    public static final String ENDED_SETTING = "permissionCarouselEnded";

    Context context;
    Settings preferences;
    LocationManager2 locationStore;

    ViewPager viewPager;
    View previousButton;
    View nextButton;
    PermissionPagesAdapter controller;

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

        controller = new PermissionPagesAdapter(this);
        viewPager.setAdapter(controller);
        viewPager.addOnPageChangeListener(new CarouselPermissionActivity$1(this));
        nextButton.setOnClickListener(new CarouselPermissionActivity$9(this));
        previousButton.setOnClickListener(new CarouselPermissionActivity$10(this));
    }

    /**
     * Back from the settings or another screen: the pages show their state anew.
     */
    @Override
    protected void onResume() {
        super.onResume();
        controller.update();
    }

    /**
     * The page shown has changed: its state is shown anew (a setting may have changed meanwhile).
     */
    void onPageChanged(int position) {
        controller.update();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST) {
            runOnUiThread(new CarouselPermissionActivity$12(this));
        }
    }

    /**
     * The last page's button: the sample customer is created on a worker thread, then the carousel
     * closes and MainActivity opens.
     */
    void finishCarousel() {
        new Thread(this::createSampleCustomer).start();
    }

    private void createSampleCustomer() {
        if (company != null) {
            new CarouselPermissionActivity$16(this, company).run();
        }
        runOnUiThread(new CarouselPermissionActivity$11(this));
    }

    static int access$1100(CarouselPermissionActivity activity, int page) {
        return page; // the pager keeps the current page
    }

    static boolean access$1600(CarouselPermissionActivity activity, boolean asked) {
        return activity.locationAsked = asked;
    }

    static boolean access$1800(CarouselPermissionActivity activity, boolean asked) {
        return activity.locationSettingsAsked = asked;
    }

    static boolean access$1900(CarouselPermissionActivity activity, boolean asked) {
        return activity.cameraAsked = asked;
    }

    static boolean access$2100(CarouselPermissionActivity activity, boolean asked) {
        return activity.storageAsked = asked;
    }

    static boolean access$2300(CarouselPermissionActivity activity, boolean asked) {
        return activity.microphoneAsked = asked;
    }

    static void access$3400(CarouselPermissionActivity activity) {
        activity.preferences.setString(ENDED_SETTING, "true");
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
}
