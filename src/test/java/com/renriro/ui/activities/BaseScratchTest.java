package com.renriro.ui.activities;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brarinix.zoemob.api.account.AccountManagerFactory;
import com.brarinix.zoemob.api.appuser.AppUserManagerFactory;
import com.brarinix.zoemob.api.db.Account;
import com.brarinix.zoemob.api.db.AppUser;
import com.brarinix.zoemob.api.db.PlannedVisit;
import com.brarinix.zoemob.api.settings.SettingsFactory;
import com.brarinix.zoemob.api.util.DateUtils;
import com.brarinix.zoemob.api.visit.PlannedVisitStore;
import com.brarinix.zoemob.api.visit.PlannedVisitStoreFactory;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renriro.R;
import com.renriro.ui.fragments.visit.checkin.CheckinFragment;
import com.renriro.ui.fragments.visit.checkout.CheckoutFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;
import android.content.Intent;

@RunWith(RobolectricTestRunner.class)
public class BaseScratchTest {
    private PlannedVisit visit(String status, int start, String name) {
        PlannedVisit v = new PlannedVisit();
        v.setStatus(status); v.setStartTime(start); v.setCustomerName(name); v.setTitle("T " + name);
        v.setCustomerAddress("Addr " + name); v.setCustomerId(77);
        return v;
    }

    @Test
    public void opens() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertNotNull(SettingsFactory.getInstance(ctx).getString("deviceId"));
        AppUser u = new AppUser(); u.setName("Ann");
        long uid = AppUserManagerFactory.getInstance(ctx).save(u);
        Account a = new Account(); a.setRegisterStatus("a"); a.setAppUserId(uid); a.setCompanyId(5);
        AccountManagerFactory.getInstance(ctx).save(a);
        PlannedVisitStore store = PlannedVisitStoreFactory.getInstance(ctx);
        int now = DateUtils.currentTimestamp();
        store.insertVisit(visit("p", now, "Acme"), true);
        store.insertVisit(visit("s", now + 1, "Beta"), true);
        store.insertVisit(visit("p", now - 3 * 86400, "Old"), true);
        store.insertVisit(visit("p", now + 3 * 86400, "Later"), true);

        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = act.findViewById(R.id.rvVisits);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        System.out.println("today count " + rv.getAdapter().getItemCount() + " children " + rv.getChildCount());
        for (int i = 0; i < rv.getChildCount(); i++) {
            View c = rv.getChildAt(i);
            System.out.println(" card " + ((TextView) c.findViewById(R.id.tvVisitCustomerName)).getText() + " / " + ((TextView) c.findViewById(R.id.tvVisitDate)).getText()
                + " checkin=" + c.findViewById(R.id.btnCheckIn).getVisibility() + " checkout=" + c.findViewById(R.id.btnCheckOut).getVisibility());
        }
        // tap the first card
        rv.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        Fragment f = act.getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer);
        System.out.println("fragment " + f + " args " + (f != null ? f.getArguments() : null));
        act.onBackPressed();
        ShadowLooper.idleMainLooper();
        System.out.println("after back " + act.getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer));

        // all visits
        act.openScreen(10003L);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        BottomNavigationView bn = act.findViewById(R.id.bottomNavigation);
        System.out.println("all count " + rv.getAdapter().getItemCount() + " selected " + bn.getSelectedItemId() + " item view class " + ((android.view.ViewGroup) bn.getChildAt(0)).getChildAt(0).getClass());
        for (int i = 0; i < rv.getChildCount(); i++) {
            View c = rv.getChildAt(i);
            System.out.println(" card " + ((TextView) c.findViewById(R.id.tvVisitCustomerName)).getText() + " tagId " + ((PlannedVisit) c.getTag()).getId()
               + " expired=" + c.findViewById(R.id.btnExpired).getVisibility() + " " + ((TextView) c.findViewById(R.id.tvExpired)).getText());
            c.performClick();
            System.out.println("   toast " + ShadowToast.getTextOfLatestToast());
        }
        // more options on first card
        View c0 = rv.getChildAt(0);
        c0.findViewById(R.id.btnMoreOptions).performClick();
        ShadowLooper.idleMainLooper();
        System.out.println("more options clicked");
        try {
            Object holder = rv.getChildViewHolder(c0);
            java.lang.reflect.Field fp = holder.getClass().getDeclaredField("actionPopup"); fp.setAccessible(true);
            androidx.appcompat.widget.ListPopupWindow pop = (androidx.appcompat.widget.ListPopupWindow) fp.get(holder);
            System.out.println("popup showing " + pop.isShowing() + " rows " + pop.getListView().getAdapter().getCount());
            pop.performItemClick(0);
            Intent it = Shadows.shadowOf(act).getNextStartedActivityForResult().intent;
            System.out.println("started " + it.getComponent().getShortClassName() + " " + it.getExtras());
        } catch (Exception e) { throw new RuntimeException(e); }
        // the Acme card's popup: checkin / reschedule / cancel / customer
        View c1 = rv.getChildAt(1);
        c1.findViewById(R.id.btnMoreOptions).performClick();
        try {
            Object holder = rv.getChildViewHolder(c1);
            java.lang.reflect.Field fp = holder.getClass().getDeclaredField("actionPopup"); fp.setAccessible(true);
            androidx.appcompat.widget.ListPopupWindow pop = (androidx.appcompat.widget.ListPopupWindow) fp.get(holder);
            for (int k = 0; k < pop.getListView().getAdapter().getCount(); k++) System.out.println("  row " + ((TextView) pop.getListView().getAdapter().getView(k, null, pop.getListView()).findViewById(R.id.tvDesc)).getText());
            pop.getListView().performItemClick(pop.getListView().getAdapter().getView(3, null, pop.getListView()), 3, 3);
            Intent it = Shadows.shadowOf(act).getNextStartedActivity();
            System.out.println("started " + it.getComponent().getShortClassName() + " " + it.getExtras());
            c1.findViewById(R.id.btnMoreOptions).performClick();
            pop = (androidx.appcompat.widget.ListPopupWindow) fp.get(holder);
            pop.getListView().performItemClick(pop.getListView().getAdapter().getView(2, null, pop.getListView()), 2, 2);
            ShadowLooper.idleMainLooper();
            Fragment f2 = act.getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer);
            System.out.println("fragment " + f2 + " " + f2.getArguments());
            act.onBackPressed(); ShadowLooper.idleMainLooper();
        } catch (Exception e) { throw new RuntimeException(e); }
        // checkout button on Beta
        for (int i = 0; i < rv.getChildCount(); i++) {
            View c = rv.getChildAt(i);
            if (c.findViewById(R.id.btnCheckOut).getVisibility() == View.VISIBLE) { c.findViewById(R.id.btnCheckOut).performClick(); }
        }
        ShadowLooper.idleMainLooper();
        System.out.println("fragment " + act.getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer));
        act.setLoading(true);
        assertEquals(View.VISIBLE, act.findViewById(R.id.pbLoading).getVisibility());
    }
}
