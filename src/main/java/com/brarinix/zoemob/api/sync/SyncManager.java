/*
 * Moves visit, check-in and form data between local storage and the server through
 * ServerConnection. Planned visits are pulled by day or by id, parsed by readVisit and written to
 * PlannedVisitStore, and are pushed back through writeVisit. Check-ins and forms are collected by
 * status "w", sent as one JSON array each, and stored as "s" only after the POST returns. Form
 * sending is driven by EventBus: subscribe keeps one registered instance in a static field, and
 * SyncRequestEvent 5 schedules syncForms on a new thread.
 */
package com.brarinix.zoemob.api.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brarinix.zoemob.api.account.AccountManagerFactory;
import com.brarinix.zoemob.api.company.CompanyManagerFactory;
import com.brarinix.zoemob.api.db.AccomplishedVisit;
import com.brarinix.zoemob.api.db.AccomplishedVisitDao;
import com.brarinix.zoemob.api.db.Account;
import com.brarinix.zoemob.api.db.AppUser;
import com.brarinix.zoemob.api.db.Company;
import com.brarinix.zoemob.api.db.FormSchema;
import com.brarinix.zoemob.api.db.PlannedVisit;
import com.brarinix.zoemob.api.events.SyncRequestEvent;
import com.brarinix.zoemob.api.form.FormRepository;
import com.brarinix.zoemob.api.form.QuizManagerFactory;
import com.brarinix.zoemob.api.util.DateUtils;
import com.brarinix.zoemob.api.util.Logger;
import com.brarinix.zoemob.api.visit.PlannedVisitStore;
import com.brarinix.zoemob.api.visit.PlannedVisitStoreFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

/**
 * Sync of planned visits, check-ins and answered forms with the server (ServerConnection). The
 * sync methods run on the caller's thread. The server's JSON: a planned visit is {id (its foreign
 * id), planId, formId, companyId, customerId, appUserId, status, startTime, endTime,
 * accomplishedId, title, customerName, customerAddress, scheduledBy}, an accomplished visit {id,
 * plannedVisitId, status, checkinTime, checkoutTime}, a form {id, remoteId, name, visitId,
 * answers, answeredAt}; times are seconds.
 */
public final class SyncManager {

  /**
   * The only instance currently registered on the default EventBus, guarded by the SyncManager
   * class lock in subscribe, so a second registration unregisters the first instead of leaving
   * both to receive events.
   */
  private static SyncManager formSyncSubscriber;

  private final Context context;

  private SyncManager(Context context) {
    this.context = context;
  }

  /**
   * Returns a new instance on each call; only an instance passed through subscribe receives
   * events.
   */
  public static SyncManager getInstance(Context context) {
    return new SyncManager(context.getApplicationContext());
  }

  /**
   * Fetches the signed-in company's visits of the day, stores them, then tells the handler with
   * an empty message. Each sync fetches the whole day, so fullSync changes nothing.
   */
  public void syncPlannedVisits(boolean fullSync, Calendar day, Handler handler)
    throws IOException, JSONException {
    int start = DateUtils.getStartOfDay(day);
    // A fixed 86400-second window: a day starting at 1700000000 is requested as
    // from=1700000000&to=1700086400.
    int end = start + 60 * 60 * 24;
    // getCompanyForeignId throws an unchecked IllegalStateException when no account or company is
    // stored, before any request is made.
    String answer = new ServerConnection(context).request("GET", "/companies/"
      + getCompanyForeignId() + "/planned-visits?from=" + start + "&to=" + end, null);
    JSONArray visits = new JSONArray(answer);
    PlannedVisitStore store = PlannedVisitStoreFactory.getInstance(context);
    for (int i = 0; i < visits.length(); i++) {
      // The second argument is true only for the last element; an empty array makes no insert call
      // at all.
      store.insertVisit(readVisit(visits.getJSONObject(i)), i == visits.length() - 1);
    }
    if (handler != null) {
      handler.sendEmptyMessage(0);
    }
  }

  /**
   * Fetches and stores one visit (nothing when the server has none of that id), then tells the
   * handler.
   */
  public void syncPlannedVisit(long foreignId, Handler handler) throws IOException, JSONException {
    String answer = new ServerConnection(context).request("GET", "/planned-visits/" + foreignId,
      null);
    // A null answer is the 404 case of ServerConnection.request, so nothing is stored, but the
    // handler is still told.
    if (answer != null) {
      PlannedVisitStoreFactory.getInstance(context).insertVisit(readVisit(new JSONObject(answer)),
        true);
    }
    if (handler != null) {
      handler.sendEmptyMessage(0);
    }
  }

  /**
   * Sends one visit, with the id of the user who sends it as "sentBy".
   */
  public void pushPlannedVisit(boolean fullSync, AppUser user, PlannedVisit visit)
    throws IOException, JSONException {
    JSONObject json = writeVisit(visit);
    // With no user, the body simply lacks "sentBy".
    if (user != null) {
      json.put("sentBy", user.getId());
    }
    // The answer body is ignored; only an IOException signals failure to the caller.
    new ServerConnection(context).request("PUT", "/planned-visits/" + visit.getForeignId(),
      json.toString());
  }

  /**
   * Sends the accomplished visits waiting to be sent (status "w") and marks them sent ("s"), then
   * posts SyncRequestEvent 3 (done) or 4 (failed).
   */
  public void syncCheckins() {
    boolean sent;
    try {
      AccomplishedVisitDao accomplishedVisitDao = new AccomplishedVisitDao(context);
      accomplishedVisitDao.open();
      List<AccomplishedVisit> waiting = accomplishedVisitDao.getByStatus("w");
      if (!waiting.isEmpty()) {
        JSONArray body = new JSONArray();
        for (AccomplishedVisit visit : waiting) {
          // Status is changed in memory before the body is built, so the server receives "s". The
          // DAO insert and commit run only after the POST returns, so a failed request makes no
          // insert.
          visit.setStatus("s");
          body.put(new JSONObject()
            .put("id", visit.getId())
            .put("plannedVisitId", visit.getPlannedVisitId())
            .put("status", visit.getStatus())
            .put("checkinTime", visit.getCheckinTime())
            .put("checkoutTime", visit.getCheckoutTime()));
        }
        new ServerConnection(context).request("POST", "/accomplished-visits", body.toString());
        for (AccomplishedVisit visit : waiting) {
          accomplishedVisitDao.insert(visit);
        }
        accomplishedVisitDao.commit();
      }
      sent = true;
    } catch (Exception e) {
      Logger.error(getClass().getName(), "Error to sync the check-ins: " + e);
      sent = false;
    }
    // Posted on the caller's thread in both outcomes, also when nothing was waiting.
    EventBus.getDefault().post(new SyncRequestEvent(sent ? 3 : 4));
  }

  /**
   * Makes this the subscriber that sends the answered forms on SyncRequestEvent 5; it replaces
   * the one an earlier application start made.
   */
  public void subscribe() {
    synchronized (SyncManager.class) {
      if (formSyncSubscriber != null) {
        EventBus.getDefault().unregister(formSyncSubscriber);
      }
      formSyncSubscriber = this;
      EventBus.getDefault().register(this);
    }
  }

  /**
   * QuizActivity posts the event on the main thread before it saves the form, so the forms are
   * read and sent (on a thread of their own) once the main thread's current work is done.
   */
  @Subscribe
  public void onMessageEvent(SyncRequestEvent event) {
    if (event.getType() == 5) {
      // The new Thread keeps the network call off the main thread, where Android's default policy
      // throws on network access.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          new Thread(new Runnable() {
            @Override
            public void run() {
              syncForms();
            }
          }).start();
        }
      });
    }
  }

  /**
   * Sends the forms waiting to be sent (status "w") and marks them sent (status "s").
   */
  private void syncForms() {
    try {
      FormRepository formRepository = QuizManagerFactory.getInstance(context);
      List<FormSchema> forms = formRepository.getPendingForms();
      // When no forms are waiting, no request is sent at all.
      if (forms.isEmpty()) {
        return;
      }
      JSONArray body = new JSONArray();
      for (FormSchema form : forms) {
        body.put(new JSONObject()
          .put("id", form.getId())
          .put("remoteId", form.getRemoteId())
          .put("name", form.getName())
          .put("visitId", form.getVisitId())
          .put("answers", form.getAnswers())
          .put("answeredAt", form.getAnsweredAt()));
      }
      new ServerConnection(context).request("POST", "/forms", body.toString());
      for (FormSchema form : forms) {
        // The three flags are set together, and each form is saved only after the POST returned.
        form.setSyncStatus("s");
        form.setSynchronized(true);
        form.setServerSuccess(true);
        formRepository.save(form);
      }
    } catch (Exception e) {
      // Errors are only logged. Unlike syncCheckins, no event is posted, so forms not yet saved
      // keep their stored status until the next event 5.
      Logger.error(getClass().getName(), "Error to sync the forms: " + e);
    }
  }

  /**
   * The server's id of the signed-in account's company.
   */
  private long getCompanyForeignId() {
    // A missing account short-circuits to a null company, so both cases end in the same exception.
    Account account = AccountManagerFactory.getInstance(context).getAccount();
    Company company = account == null ? null
      : CompanyManagerFactory.getInstance(context).getCompany(account.getCompanyId());
    if (company == null) {
      throw new IllegalStateException("No signed-in company");
    }
    // This value becomes the company path segment of the URL in syncPlannedVisits.
    return company.getCompanyId();
  }

  /**
   * Maps server JSON to a PlannedVisit. Each missing key falls back to -1 for ids, 0 for times and
   * null for text, so a partial object still parses.
   */
  private static PlannedVisit readVisit(JSONObject json) {
    PlannedVisit visit = new PlannedVisit();
    visit.setForeignId(json.optLong("id", -1));
    visit.setPlanId(json.optLong("planId", -1));
    visit.setFormId(json.optLong("formId", -1));
    visit.setCompanyForeignId(json.optLong("companyId", -1));
    visit.setCustomerId(json.optLong("customerId", -1));
    visit.setAppUserId(json.optLong("appUserId", -1));
    visit.setStatus(json.optString("status", null));
    visit.setStartTime(json.optInt("startTime", 0));
    visit.setEndTime(json.optInt("endTime", 0));
    visit.setAccomplishedId(json.optLong("accomplishedId", -1));
    visit.setTitle(json.optString("title", null));
    visit.setCustomerName(json.optString("customerName", null));
    visit.setCustomerAddress(json.optString("customerAddress", null));
    visit.setScheduledBy(json.optString("scheduledBy", null));
    return visit;
  }

  /**
   * Inverse of readVisit with the same keys. org.json's put with a null value removes the key, so
   * null text fields are left out of the body rather than sent as JSON null.
   */
  private static JSONObject writeVisit(PlannedVisit visit) throws JSONException {
    return new JSONObject()
      .put("id", visit.getForeignId())
      .put("planId", visit.getPlanId())
      .put("formId", visit.getFormId())
      .put("companyId", visit.getCompanyForeignId())
      .put("customerId", visit.getCustomerId())
      .put("appUserId", visit.getAppUserId())
      .put("status", visit.getStatus())
      .put("startTime", visit.getStartTime())
      .put("endTime", visit.getEndTime())
      .put("accomplishedId", visit.getAccomplishedId())
      .put("title", visit.getTitle())
      .put("customerName", visit.getCustomerName())
      .put("customerAddress", visit.getCustomerAddress())
      .put("scheduledBy", visit.getScheduledBy());
  }
}
