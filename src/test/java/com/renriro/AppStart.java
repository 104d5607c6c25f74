/*
 * Drives a whole first start of the app and prints what it sees instead of asserting. The seed
 * file is loaded into StandInServer and its URL is stored as the serverUrl setting. Company, user
 * and account are then saved in that order, because each save returns the id the next object
 * points to. After the carousel has been stepped through and tapped to its end, the MainActivity
 * it starts waits for its visit list to fill, then prints the action bar title and every card's
 * visible texts. Each wait idles the main looper between short sleeps and gives up after about
 * five seconds.
 */
package com.renriro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brarinix.zoemob.api.account.AccountManagerFactory;
import com.brarinix.zoemob.api.appuser.AppUserManagerFactory;
import com.brarinix.zoemob.api.company.CompanyManagerFactory;
import com.brarinix.zoemob.api.db.Account;
import com.brarinix.zoemob.api.db.AppUser;
import com.brarinix.zoemob.api.db.Company;
import com.brarinix.zoemob.api.settings.SettingsFactory;
import com.renriro.ui.activities.MainActivity;
import com.renriro.ui.activities.carouselPermissions.CarouselPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.StandInServer;

/**
 * Starts the app as Android does, under Robolectric as its host (README: "Start the app"): the
 * stand-in server with stubs/standin/seed.json, a signed-in user, company and account stored
 * through the app's own managers (sign-in is a service; this seed stands in for it) and the
 * device's last known location. The launcher's first start opens the permission carousel: it
 * prints each page's title as it taps next, taps the last page's button, then prints what the
 * MainActivity that the carousel opens shows after the day sync.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The seed is read as UTF-8 text and handed to the server whole.
        StandInServer server = StandInServer.start(
                new String(Files.readAllBytes(Paths.get("stubs/standin/seed.json")), StandardCharsets.UTF_8), 0);
        // Must be set before any activity starts, so that the app's requests go to this server.
        SettingsFactory.getInstance(context).setString("serverUrl", server.getUrl());

        Company company = new Company();
        company.setCompanyId(1);
        company.setName("Acme");
        company.setDisplayName("Acme");
        // save returns the stored id, which the user and the account then reference.
        long companyId = CompanyManagerFactory.getInstance(context).save(company);
        AppUser user = new AppUser();
        user.setName("Field User");
        user.setCompanyId(companyId);
        long userId = AppUserManagerFactory.getInstance(context).save(user);
        Account account = new Account();
        account.setRegisterStatus("a");
        account.setCompanyId(companyId);
        account.setAppUserId(userId);
        AccountManagerFactory.getInstance(context).save(account);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-23.55);
        fix.setLongitude(-46.63);
        fix.setTime(System.currentTimeMillis());
        // Set on Robolectric's shadow LocationManager as the last known GPS fix, so the app gets a
        // location with no provider running.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // The launcher's first start of this account opens the permission carousel.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Built from the exact intent the launcher sent, so the carousel receives the same extras
        // it would get on a device.
        CarouselPermissionActivity carousel = Robolectric.buildActivity(CarouselPermissionActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        ViewPager pages = carousel.findViewById(R.id.vpCarousel);
        for (int page = 0; ; page++) {
            // Idling first lets the page change caused by the previous tap settle before the
            // current page is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            View shown = null;
            for (int i = 0; i < pages.getChildCount(); i++) {
                // ViewPager lays its pages side by side, so the page on screen has its left edge
                // at currentItem times the pager width; in a 1080-pixel-wide pager, item 2 sits at
                // 2160. The title read below needs one child to match.
                if (pages.getChildAt(i).getLeft() == pages.getCurrentItem() * pages.getWidth()) {
                    shown = pages.getChildAt(i);
                }
            }
            System.out.println("Carousel page " + (page + 1) + ": " + ((TextView) shown.findViewById(R.id.tvTitle)).getText());
            // A hidden next button marks the last page; that page's own action button ends the
            // carousel, and the loop with it.
            if (carousel.findViewById(R.id.btNext).getVisibility() != View.VISIBLE) {
                shown.findViewById(R.id.btAction).performClick();
                break;
            }
            carousel.findViewById(R.id.btNext).performClick();
        }
        // Up to 100 rounds of 50 ms, about five seconds, for the carousel to finish after its
        // action.
        for (int i = 0; i < 100 && !carousel.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Its end opens the list.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                shadowOf(carousel).getNextStartedActivity()).setup().get();
        RecyclerView visits = activity.findViewById(R.id.rvVisits);
        // The adapter fills once the day sync delivers; after the same five-second bound the list
        // is printed as it stands.
        for (int i = 0; i < 100 && visits.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        visits.measure(0, 0);
        // Measuring and laying out give the RecyclerView a 1080 by 10000 area, so it creates child
        // views for every card; a shorter area would create only the rows that fit.
        visits.layout(0, 0, 1080, 10000);
        System.out.println("== " + activity.getSupportActionBar().getTitle() + " ==");
        for (int i = 0; i < visits.getChildCount(); i++) {
            StringBuilder card = new StringBuilder();
            printTexts(visits.getChildAt(i), card);
            System.out.println("- " + card.toString().trim());
        }
        server.stop();
    }

    /**
     * Walks the view tree depth first in child order, appending each non-empty TextView text
     * followed by " | ". An invisible view is skipped along with its whole subtree, so hidden
     * buttons add nothing. The caller's trim leaves the last separator as a trailing "|".
     */
    private static void printTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
