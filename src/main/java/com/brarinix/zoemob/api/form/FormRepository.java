/*
 * Declares the storage operations for FormSchema records: saving with or without a transaction,
 * lookup by id, paged lists in forward or reversed order, queries filtered by synchronization and
 * server-success flags or a start time, and per-visit counts and status changes.
 * FormRepositoryImpl in this package implements them over a FormDao.
 */
package com.brarinix.zoemob.api.form;

import com.brarinix.zoemob.api.db.FormSchema;

import java.util.List;

/**
 * Storage access for FormSchema records. The list methods page with limit and skip arguments, limit
 * first.
 */
public interface FormRepository {

  long save(FormSchema form);

  long save(FormSchema form, boolean transaction);

  FormSchema getForm(long id);

  List<FormSchema> getFormsBetween(long limit, long skip);

  List<FormSchema> getFormsBetweenReversed(long limit, long skip);

  List<FormSchema> getAllForms();

  List<FormSchema> getPendingForms();

  List<Long> getFormIds();

  /**
   * Takes the status as an int, while countByVisitAndStatus and updateStatus take it as a String.
   */
  List<Long> getFormIdsByVisit(long visitId, int status);

  int countByVisitAndStatus(long visitId, String status);

  void updateStatus(long visitId, String oldStatus, String newStatus);

  int countByVisit(long visitId);

  List<FormSchema> getFormsByVisit(long limit, long skip);

  List<FormSchema> getFormsByVisitRange(long limit, long skip, long sinceTime);

  List<FormSchema> queryFormsRange(boolean synchronizedForm, boolean serverSuccess, long limit,
                                   long skip, long sinceTime);

  List<FormSchema> queryForms(boolean synchronizedForm, boolean serverSuccess, long limit, long skip);

  List<FormSchema> queryFormsReversed(boolean synchronizedForm, boolean serverSuccess,
                                      long limit, long skip);


}
