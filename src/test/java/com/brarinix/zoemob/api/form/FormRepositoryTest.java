/*
 * Tests the FormRepository from QuizManagerFactory against the Robolectric application database.
 * It saves FormSchema rows, reads them back by id, counts them and updates them by visit and sync
 * status, and pages through them by answer time. The form helper builds the rows, and times
 * reduces results to their answer times so that order and filtering can be compared as lists. Each
 * test expects the store to start empty.
 */
package com.brarinix.zoemob.api.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brarinix.zoemob.api.db.FormSchema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FormRepositoryTest {

  private FormRepository forms;

  @Before
  public void setUp() {
    forms = QuizManagerFactory.getInstance(RuntimeEnvironment.getApplication());
  }

  private static FormSchema form(long visitId, String status, int answeredAt) {
    FormSchema form = new FormSchema();
    form.setVisitId(visitId);
    form.setSyncStatus(status);
    form.setAnsweredAt(answeredAt);
    return form;
  }

  private static List<Integer> times(List<FormSchema> list) {
    List<Integer> times = new ArrayList<>();
    for (FormSchema form : list) {
      times.add(form.getAnsweredAt());
    }
    return times;
  }

  @Test
  public void savesFormsAndQueriesThem() {
    FormSchema answered = form(7, "w", 100);
    answered.setName("Check-in");
    answered.setRemoteId(42);
    answered.setAnswers("[{\"columnAAnswer\":\"yes\"}]");
    // save returns the id of the stored row, and getForm reads the row back by that id.
    long first = forms.save(answered);
    long second = forms.save(form(7, "a", 200));

    FormSchema read = forms.getForm(first);
    assertEquals("Check-in", read.getName());
    assertEquals(42, read.getRemoteId());
    assertEquals("[{\"columnAAnswer\":\"yes\"}]", read.getAnswers());
    assertEquals(Arrays.asList(first, second), forms.getFormIds());
    // Only the "w" form is pending; once the status update at the next step runs, the list is
    // empty.
    assertEquals(first, forms.getPendingForms().get(0).getId());
    assertEquals(2, forms.countByVisit(7));
    assertEquals(1, forms.countByVisitAndStatus(7, "w"));

    // Moves every form of visit 7 from "w" to "a".
    forms.updateStatus(7, "w", "a");
    assertEquals(2, forms.countByVisitAndStatus(7, "a"));
    assertTrue(forms.getPendingForms().isEmpty());
    // With 1 and 0, the plain query gives the earliest answer time (100) and the reversed one
    // gives the latest (200).
    assertEquals(Arrays.asList(100), times(forms.getFormsBetween(1, 0)));
    assertEquals(Arrays.asList(200), times(forms.getFormsBetweenReversed(1, 0)));
  }

  @Test
  public void transactionSaveIsHeldUntilAPlainSave() {
    // A save with true still returns an id, but the row is hidden until a plain save, after which
    // both ids are listed in order.
    long held = forms.save(form(1, "w", 10), true);
    assertNull(forms.getForm(held));
    assertTrue(forms.getFormIds().isEmpty());

    long stored = forms.save(form(1, "w", 20));
    assertEquals(Arrays.asList(held, stored), forms.getFormIds());
  }

  @Test
  public void savingAReadFormUpdatesItsRow() {
    long id = forms.save(form(3, null, 0));
    FormSchema quiz = forms.getForm(id);
    quiz.setSyncStatus("w");
    quiz.setAnswers("[]");

    // Saving a form read from the store updates its row and keeps its id instead of adding a
    // second row.
    assertEquals(id, forms.save(quiz));
    assertEquals(Arrays.asList(id), forms.getFormIds());
    assertEquals("[]", forms.getForm(id).getAnswers());
    assertNull(forms.getForm(id + 1));
  }

  @Test
  public void countsIdsAndStatusUpdatesStayInTheirVisitAndStatus() {
    long numeric = forms.save(form(1, "2", 0));
    forms.save(form(1, "w", 0));
    forms.save(form(1, "x", 0));
    forms.save(form(2, "w", 0));

    // Only the visit 1 row with status "2" matches; visit 2 has no such row.
    assertEquals(Arrays.asList(numeric), forms.getFormIdsByVisit(1, 2));
    assertTrue(forms.getFormIdsByVisit(2, 2).isEmpty());
    // The update touches only visit 1's "w" row: visit 1's "x" and visit 2's "w" rows keep their
    // status.
    forms.updateStatus(1, "w", "a");
    assertEquals(1, forms.countByVisitAndStatus(1, "a"));
    assertEquals(1, forms.countByVisitAndStatus(1, "x"));
    assertEquals(1, forms.countByVisitAndStatus(2, "w"));
    assertEquals(3, forms.countByVisit(1));
  }

  @Test
  public void pagedQueriesFilterByFlagsOrderByAnswerTimeAndSkip() {
    // Answer times go in out of order to show that results are sorted.
    forms.save(form(1, "w", 300));
    forms.save(form(1, "w", 100));
    forms.save(form(1, "w", 200));
    FormSchema sent = form(1, "a", 50);
    sent.setSynchronized(true);
    sent.setServerSuccess(true);
    forms.save(sent);

    // Results are sorted by answer time and the synchronized form (50) is left out; a second
    // argument of 1 skips the first match, so you get 200 and 300.
    assertEquals(Arrays.asList(100, 200), times(forms.getFormsBetween(2, 0)));
    assertEquals(Arrays.asList(200, 300), times(forms.getFormsBetween(2, 1)));
    assertEquals(Arrays.asList(300, 200), times(forms.getFormsBetweenReversed(2, 0)));
    // This query runs in descending order: skipping one leaves 200 and 100.
    assertEquals(Arrays.asList(200, 100), times(forms.getFormsByVisit(5, 1)));
    // With 200 as the last argument, 200 itself is included along with 300.
    assertEquals(Arrays.asList(200, 300), times(forms.getFormsByVisitRange(5, 0, 200)));
    // Only the form flagged both synchronized and server success matches true, true.
    assertEquals(Arrays.asList(50), times(forms.queryForms(true, true, 5, 0)));
    assertEquals(Arrays.asList(50), times(forms.queryFormsReversed(true, true, 5, 0)));
    // Its answer time 50 is below 60, so the range leaves nothing.
    assertTrue(forms.queryFormsRange(true, true, 5, 0, 60).isEmpty());
    assertTrue(forms.queryForms(true, false, 5, 0).isEmpty());
  }

  @Test
  public void saveGivesMinusOneWhenNoDaoCanBeHad() {
    // Without a context no dao can be had, and both save forms return -1.
    FormRepository noContext = new FormRepositoryImpl(null);
    assertEquals(-1, noContext.save(form(1, "w", 0)));
    assertEquals(-1, noContext.save(form(1, "w", 0), true));
  }
}
