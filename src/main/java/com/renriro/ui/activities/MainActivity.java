package com.renriro.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.renriro.R;
import com.renriro.adapters.visits.PlannedVisitAdapter;
import com.renriro.app.ZmActivity;
import com.renriro.ui.activities.carouselPermissions.CarouselPermissionActivity;
import com.brarinix.zoemob.api.account.AccountManagerFactory;
import com.brarinix.zoemob.api.appuser.AppUserManagerFactory;
import com.brarinix.zoemob.api.db.Account;
import com.brarinix.zoemob.api.db.AppUser;
import com.brarinix.zoemob.api.settings.SettingsFactory;
import com.brarinix.zoemob.api.visit.PlannedVisitStore;
import com.brarinix.zoemob.api.visit.PlannedVisitStoreFactory;

import java.util.Calendar;

/**
 * The launcher: lists the signed-in user's planned visits, today's (screen 10001) or all in order
 * (screen 10003), as chosen in the bottom navigation. Visit screens open as fragments over the
 * list.
 */
public class MainActivity extends ZmActivity {
    public static final long SCREEN_TODAY_VISITS = 10001L;
    public static final long SCREEN_ALL_VISITS = 10003L;

    private Account account;
    private AppUser selectedAppUser;
    private PlannedVisitStore visitStore;
    private PlannedVisitAdapter visitAdapter;
    private BottomNavigationView bottomNavigation;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = AccountManagerFactory.getInstance(this).getAccount();
        // The first start of a signed-in account walks through the permission carousel, whose end
        // opens this list again.
        if (account != null
                && SettingsFactory.getInstance(this).getString(CarouselPermissionActivity.ENDED_SETTING) == null) {
            startActivity(new Intent(this, CarouselPermissionActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);

        Long accountId = null;
        Long companyId = null;
        Long appUserId = null;
        if (account != null) {
            selectedAppUser = AppUserManagerFactory.getInstance(this).getAppUser(account.getAppUserId());
            accountId = account.getId();
            companyId = account.getCompanyId();
            appUserId = account.getAppUserId();
        }
        visitStore = PlannedVisitStoreFactory.getInstance(this);

        loadingView = findViewById(R.id.pbLoading);
        RecyclerView visitList = (RecyclerView) findViewById(R.id.rvVisits);
        visitList.setLayoutManager(new LinearLayoutManager(this));
        visitAdapter = new PlannedVisitAdapter(this, accountId, companyId, appUserId);
        visitList.setAdapter(visitAdapter);

        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottomNavigation);
        Menu menu = bottomNavigation.getMenu();
        menu.add(Menu.NONE, (int) SCREEN_TODAY_VISITS, Menu.NONE, R.string.visits_today)
                .setIcon(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_today).sizeDp(24));
        menu.add(Menu.NONE, (int) SCREEN_ALL_VISITS, Menu.NONE, R.string.visits_all)
                .setIcon(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_list).sizeDp(24));
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                showScreen(item.getItemId());
                return true;
            }
        });
        openScreen(SCREEN_TODAY_VISITS);

        // The day's visits come from the server; the list shows them once they are stored.
        final Handler syncHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                showScreen(bottomNavigation.getSelectedItemId());
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                visitStore.syncVisitsForDay(true, Calendar.getInstance(), syncHandler);
            }
        }).start();
    }

    /**
     * The toolbar's menu: the support chat of the signed-in account.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (account != null) {
            getMenuInflater().inflate(R.menu.menu_main, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.imSupport) {
            startActivity(new Intent(this, WebViewSupportActivity.class)
                    .putExtra("companyId", account.getCompanyId())
                    .putExtra("appUserId", account.getAppUserId()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Selects a screen of the bottom navigation, which lists its visits.
     */
    public void openScreen(long id) {
        bottomNavigation.setSelectedItemId((int) id);
    }

    private void showScreen(long id) {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (id == SCREEN_ALL_VISITS) {
            visitAdapter.setVisits(visitStore.getAllVisitsOrdered());
        } else {
            visitAdapter.setVisits(visitStore.getTodayVisits());
        }
    }

    /**
     * Shows a fragment over the list; back returns to the list.
     */
    public void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flFragmentContainer, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public AppUser getSelectedAppUser() {
        return selectedAppUser;
    }

    public Account getAccount() {
        return account;
    }
}
