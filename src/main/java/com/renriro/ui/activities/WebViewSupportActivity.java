/*
 * Opens a support chat page in a WebView for one company and one app user, whose ids arrive as
 * intent extras. onCreate looks up both records, shows a loading dialog the user cannot dismiss,
 * sets up the WebView, builds a query string of language, user and company fields, and loads it.
 * The page-finished callback hides the dialog. The back key walks the WebView history before
 * closing the screen. Pause, resume and stop report to ZmApplication and ActivityLifecycle.
 */
package com.renriro.ui.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renriro.R;
import com.renriro.app.ZmActivity;
import com.renriro.general.ZmApplication;
import com.renriro.ui.lifecycle.ActivityLifecycle;
import com.brarinix.zoemob.api.appuser.AppUserManagerFactory;
import com.brarinix.zoemob.api.company.CompanyManagerFactory;
import com.brarinix.zoemob.api.db.AppUser;
import com.brarinix.zoemob.api.db.Company;
import com.brarinix.zoemob.api.settings.Settings;
import com.brarinix.zoemob.api.settings.SettingsFactory;
import com.brarinix.zoemob.api.util.Logger;

import java.util.Locale;

public class WebViewSupportActivity extends ZmActivity {
    private Context context = null;
    private Settings appSettings = null;
    private Configuration configuration = null;

    private WebView webView;
    private ProgressDialog loadingDialog = null;

    private Company company;
    private AppUser appUser;

    /**
     * Query-parameter names for the support URL. The companyId and appUserId extras below are read
     * with the same strings as literals.
     */
    private final String langKey = "lang";
    private final String fromKey = "from";
    private final String userPhoneKey = "appUserPhone";
    private final String userIdKey = "appUserId";
    private final String userNameKey = "appUserName";
    private final String companyIdKey = "companyId";
    private final String companyNameKey = "companyName";
    private final String userEmailKey = "appUserEmail";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        context = this;

        appSettings = SettingsFactory.getInstance(context);
        configuration = context.getResources().getConfiguration();

        // Gets the intent from the calling activity.
        Intent intent = getIntent();

        // The URL step further down reads fields of both appUser and company. The caller must
        // therefore pass companyId and appUserId extras that resolve to stored records.
        if (intent != null) { // Make sure the parent passed the information.
            // Gets the intent parameters.
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("companyId")) {
                    long companyId = bundle.getLong("companyId");
                    company = CompanyManagerFactory.getInstance(context).getCompany(companyId);
                }

                if (bundle.containsKey("appUserId")) {
                    long appUserId = bundle.getLong("appUserId");
                    appUser = AppUserManagerFactory.getInstance(context).getAppUser(appUserId);
                }
            }
        }

        // The activity state is also refreshed in onPause and onResume, so ZmApplication is told
        // at creation and at each foreground change.
        ZmApplication.updateActivityState();

        // The dialog is shown before loading starts and the user cannot dismiss it. onPageFinished
        // hides it, or onDestroy when the screen goes first.
        loadingDialog = new ProgressDialog(context, R.style.customAlertDialogStyle);
        loadingDialog.setMessage(getString(R.string.loading));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setIndeterminate(true);
        loadingDialog.show();

        setContentView(R.layout.webview);
        webView = (WebView) findViewById(R.id.webview);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setAppCacheEnabled(true);    // Enables the app cache.
        webView.getSettings().setDomStorageEnabled(true); // HTML5 local storage.
        webView.getSettings().setDatabaseEnabled(true);

        // The database path is set only on API level 18 and below. Newer versions skip this call.
        if (Build.VERSION.SDK_INT <= 18) {
            webView.getSettings().setDatabasePath("/data/data/" + context.getPackageName() + "/databases/");
        }

        String activityTitle = "Z " + getString(R.string.app_name) + " - " + getString(R.string.support);

        getSupportActionBar().setTitle(activityTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The console hook is installed only when debug logging is on. It hands every message to
        // the default handling.
        if (Logger.debugEnabled) { webView.setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }
        }); }

        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView webview, String url) {
                // The null and isShowing check keeps a second page-finished event from dismissing
                // the dialog again. A failed dismiss is logged and not rethrown.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    try { loadingDialog.dismiss(); } catch ( Exception de ) {
                        Logger.debug(WebViewSupportActivity.this.getClass().getName(),"WebViewQuiz - onPageFinished() - Dismiss ProgressDialog.");
                    }
                }
            }
        });

        // Builds the URL.
        StringBuffer urlStringBuffer = new StringBuffer();
        urlStringBuffer.append("https://www.support-portal.example/chat/trengo.php");
        // The language and the fixed from=app are appended as they are. With an English default
        // locale the URL so far ends in "?lang=en&from=app".
        urlStringBuffer.append("?" + langKey + "=" + Locale.getDefault().getLanguage());
        urlStringBuffer.append("&" + fromKey + "=app");
        // Text fields go through String.valueOf, so a null phone or name becomes the text "null",
        // and then through Uri.encode. For example, the name "Ann Lee" becomes "Ann%20Lee".
        // Numeric ids are appended unencoded.
        urlStringBuffer.append("&" + userPhoneKey + "=" + Uri.encode(String.valueOf(appUser.getPhone())));
        urlStringBuffer.append("&" + userIdKey + "=" + appUser.getId());
        urlStringBuffer.append("&" + userNameKey + "=" + Uri.encode(String.valueOf(appUser.getName())));
        urlStringBuffer.append("&" + companyIdKey + "=" + company.getCompanyId());
        urlStringBuffer.append("&" + companyNameKey + "=" + Uri.encode(String.valueOf(company.getName())));

        String appUserEmail = appUser.getEmail();
        // The email parameter is left out completely when the email is null or empty, rather than
        // sent blank.
        if (!TextUtils.isEmpty(appUserEmail)) {
            urlStringBuffer.append("&" + userEmailKey + "=" + Uri.encode(appUserEmail));
        }

        String url = urlStringBuffer.toString();

        Logger.debug("RobinSupport", "url: " + url);

        // Cookies are turned on before loadUrl so that the first request can already keep them.
        CookieManager.getInstance().setAcceptCookie(true);
        webView.loadUrl(url);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_support, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item is reported as handled, so it never reaches the superclass.
        if (item==null) return true;

        switch (item.getItemId()) {
            // The up arrow in the action bar reloads the current page. It does not navigate to a
            // parent screen.
            case android.R.id.home:
                webView.reload();
                return true;
            case R.id.imClose:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        switch(keycode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the down action is handled here. Returning true consumes the key, so the
                // superclass never acts on back. With no WebView history left, the screen is
                // closed.
                if(e.getAction() == KeyEvent.ACTION_DOWN){
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }

                    return true;
                }
        }
        return super.onKeyDown(keycode, e);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    boolean isEnabled = true;
    boolean isPending = false;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // ActivityLifecycle is told about the stop after the superclass has finished its own stop.
        ActivityLifecycle.onStopped();
    }

    @Override
    public void onPause() {
        super.onPause();
        ZmApplication.updateActivityState();
    }

    @Override
    public void onResume() {
        super.onResume();
        ZmApplication.updateActivityState();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing at this point, for example when the user leaves before the page
        // finishes, is dismissed before the superclass tears down the window it is attached to.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
