/*
 * Implements FormRepository by getting a FormDao from DaoFactory for each call, opening it, and
 * passing the call's arguments to the matching DAO method. Its only state is the Context given at
 * construction, which goes to the factory on every lookup. Several list methods are shortcuts that
 * fix both query flags to false and delegate to the flagged queries. updateStatus is the one
 * method that builds SQL text itself.
 */
package com.brarinix.zoemob.api.form;

import android.content.Context;

import com.brarinix.zoemob.api.util.Logger;
import com.brarinix.zoemob.api.db.DaoFactory;
import com.brarinix.zoemob.api.db.FormDao;
import com.brarinix.zoemob.api.db.FormSchema;

import java.util.List;

final class FormRepositoryImpl implements FormRepository {

  /**
   * Handed to DaoFactory on every DAO lookup; it is set once in the constructor.
   */
  private Context context;

  /**
   * Creates a new Form repository.
   *
   */
  public FormRepositoryImpl(Context applicationContext) {
    context = applicationContext;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final long save(FormSchema form) {
    FormDao formDao = getFormDao();
    // getFormDao yields null when the factory throws, so both save overloads report that case as
    // -1 instead of an insert result.
    if (formDao == null) {
      return -1;
    }
    formDao.open();
    // Same insert as the two-argument overload called with transaction false.
    return formDao.insert(form, false);
  }

  @Override
  public final long save(FormSchema form, boolean transaction) {
    FormDao formDao = getFormDao();
    if (formDao == null) {
      return -1;
    }
    formDao.open();
    return formDao.insert(form, transaction);
  }

  @Override
  public List<FormSchema> getAllForms() {
    FormDao formDao = getFormDao();
    formDao.open();
    return formDao.getAll();
  }

  @Override
  public List<FormSchema> getPendingForms() {
    FormDao formDao = getFormDao();
    formDao.open();

    return formDao.getPending();
  }

  @Override
  public List<Long> getFormIds() {
    FormDao formDao = getFormDao();
    formDao.open();
    return formDao.getIds();
  }

  @Override
  public FormSchema getForm(long id) {
    FormDao formDao = getFormDao();
    formDao.open();
    return formDao.getById(id);
  }

  @Override
  public List<Long> getFormIdsByVisit(long visitId, int status) {
    FormDao formDao = getFormDao();
    formDao.open();
    return formDao.getIdsByVisit(visitId, status);
  }

  @Override
  public int countByVisitAndStatus(long visitId, String status) {
    FormDao formDao = getFormDao();
    formDao.open();
    return formDao.countByVisitAndStatus(visitId, status);
  }

  @Override
  public int countByVisit(long visitId) {
    FormDao formDao = getFormDao();
    formDao.open();
    return formDao.countByVisit(visitId);
  }


  @Override
  public void updateStatus(long visitId, String oldValueStr, String newValueStr) {
    FormDao formDao = getFormDao();
    formDao.open();

    // Changes only rows of this visit that still hold oldValueStr; for visitId 7, old 'p' and new
    // 's' the text is UPDATE forms SET _status = 's' WHERE _visitId = 7 AND _status = 'p'.
    String updateSql = "UPDATE forms SET _status = '" + newValueStr +
      "' WHERE _visitId = " + visitId + " AND _status = '" + oldValueStr + "'";
    formDao.execute(updateSql, null);
  }

  @Override
  public List<FormSchema> getFormsBetween(long limit, long skip) {
    // Forward page with both the synchronization and server-success flags false.
    return queryForms(false, false, limit, skip);
  }

  @Override
  public List<FormSchema> queryForms(boolean synchronizedForm, boolean serverSuccess, long limit, long skip) {
    FormDao formDao = getFormDao();
    formDao.open();
    return formDao.query(synchronizedForm, serverSuccess, limit,
      skip);
  }

  @Override
  public List<FormSchema> getFormsBetweenReversed(long limit, long skip) {
    FormDao formDao = getFormDao();
    formDao.open();
    // Uses the DAO's queryBetweenReversed, not the queryReversed that queryFormsReversed calls.
    return formDao.queryBetweenReversed(false, false, limit, skip);

  }

  @Override
  public List<FormSchema> queryFormsReversed(boolean synchronizedForm, boolean serverSuccess, long limit,
                                             long skip) {
    FormDao formDao = getFormDao();
    formDao.open();

    return formDao.queryReversed(synchronizedForm, serverSuccess, limit,
      skip);

  }

  @Override
  public List<FormSchema> getFormsByVisit(long limit, long skip) {
    // Takes no visit id; it returns the same page as queryFormsReversed(false, false, limit,
    // skip).
    return queryFormsReversed(false, false, limit, skip);
  }

  @Override
  public List<FormSchema> getFormsByVisitRange(long limit, long skip, long sinceTime) {
    return queryFormsRange(false, false, limit, skip, sinceTime);
  }

  @Override
  public List<FormSchema> queryFormsRange(boolean synchronizedForm, boolean serverSuccess, long limit,
                                          long skip, long sinceTime) {
    FormDao formDao = getFormDao();
    formDao.open();
    return formDao.queryRange(synchronizedForm, serverSuccess, limit,
      skip, sinceTime);
  }

  /**
   * Any exception from the factory is logged and becomes a null return.
   */
  private FormDao getFormDao() {
    FormDao formDao;
    try {
      formDao = DaoFactory.getFormDao(context);
    } catch (Exception e) {
      formDao = null;
      Logger.error(getClass().getName(), "Could not get DAO from factory");
    }
    return formDao;
  }
}
