/*
 * Robolectric tests for WebViewSupportActivity. open stores a company and a user, then starts the
 * screen with their local ids as extras. The tests read the URL loaded into the WebView shadow,
 * the loading dialog's visibility, and how the up, back and close actions treat the page history
 * and finishing.
 */
package com.renriro.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.brarinix.zoemob.api.appuser.AppUserManagerFactory;
import com.brarinix.zoemob.api.company.CompanyManagerFactory;
import com.brarinix.zoemob.api.db.AppUser;
import com.brarinix.zoemob.api.db.Company;
import com.renriro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewSupportActivityTest {
    /**
     * Expected base of every loaded URL; the query starts right after it.
     */
    private static final String PORTAL = "https://www.support-portal.example/chat/trengo.php";

    /**
     * Local id of the user stored by the last open, expected in the appUserId parameter.
     */
    private long userId;

    /**
     * The URL must carry the company's remote id 900, not the local companyId passed as an extra.
     * email varies per test: a value, "" or null.
     */
    private WebViewSupportActivity open(String email) {
        Context app = RuntimeEnvironment.getApplication();
        Company company = new Company();
        company.setCompanyId(900);
        company.setName("Acme & Co");
        long companyId = CompanyManagerFactory.getInstance(app).save(company);
        AppUser user = new AppUser();
        user.setName("Ana Li");
        user.setPhone("+55 11");
        user.setEmail(email);
        userId = AppUserManagerFactory.getInstance(app).save(user);
        Intent intent = new Intent(app, WebViewSupportActivity.class)
                .putExtra("companyId", companyId).putExtra("appUserId", userId);
        return Robolectric.buildActivity(WebViewSupportActivity.class, intent).setup().get();
    }

    private static WebView webView(WebViewSupportActivity activity) {
        return (WebView) activity.findViewById(R.id.webview);
    }

    @Test
    public void loadsTheSupportChatOfTheUserAndCompanyBehindTheLoadingDialog() {
        WebViewSupportActivity activity = open("ana@acme.example");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("Z Renriro - Support", activity.getSupportActionBar().getTitle());

        ShadowWebView web = shadowOf(webView(activity));
        // Parameters must come in this fixed order, with email last. Values are percent-encoded:
        // space as %20, + as %2B, & as %26, @ as %40.
        assertEquals(PORTAL + "?lang=en&from=app&appUserPhone=%2B55%2011&appUserId=" + userId
                + "&appUserName=Ana%20Li&companyId=900&companyName=Acme%20%26%20Co"
                + "&appUserEmail=ana%40acme.example", web.getLastLoadedUrl());

        // No page loads under Robolectric, so the client's onPageFinished is called directly; it
        // must dismiss the loading dialog.
        web.getWebViewClient().onPageFinished(webView(activity), web.getLastLoadedUrl());
        assertFalse(loading.isShowing());
    }

    @Test
    public void aUserWithoutEmailSendsNoEmailKey() {
        WebViewSupportActivity activity = open("");
        // With an empty email the URL ends at companyName, so no appUserEmail key is sent.
        assertTrue(shadowOf(webView(activity)).getLastLoadedUrl()
                .endsWith("&companyId=900&companyName=Acme%20%26%20Co"));
    }

    @Test
    public void upReloadsCloseAndBackLeaveAfterTheHistory() {
        WebViewSupportActivity activity = open(null);
        ShadowWebView web = shadowOf(webView(activity));
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.imClose));

        // The home item reloads the page and keeps the screen open.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(1, web.getReloadInvocations());
        assertFalse(activity.isFinishing());

        // With history, back goes back once and consumes the key; without history, the same key
        // finishes the screen.
        web.setCanGoBack(true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web.setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());

        // A second activity is opened because the first is already finishing.
        WebViewSupportActivity other = open(null);
        shadowOf(other).clickMenuItem(R.id.imClose);
        assertTrue(other.isFinishing());
    }
}
