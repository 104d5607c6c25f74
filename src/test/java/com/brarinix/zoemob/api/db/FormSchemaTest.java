/*
 * Covers how FormSchema turns its JSON payload, a list of question objects, into FormQuestion
 * models through getColumnDefinitions, and how it derives the Android permissions that active
 * questions' answer types need through getRequiredPermissions. Each test builds a schema from a
 * payload string and reads back values, defaults and input filters. Malformed parts are expected
 * to end question parsing while keeping the questions already read, and a bad input filter is
 * dropped on its own.
 */
package com.brarinix.zoemob.api.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import com.brarinix.zoemob.api.form.model.FormQuestion;
import com.brarinix.zoemob.api.form.model.InputFilter;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormSchemaTest {

  /**
   * A complete input filter; the tests remove or spoil one key at a time to show that the whole
   * filter is then dropped.
   */
  private static final String FILTER = "{entity:'customer', label:'Segment', valueType:'string',"
    + " zfEntityExtraFieldConfigId:'7', errorMessage:'Wrong segment', operator:'eq',"
    + " stopOnError:true}";

  private static FormSchema form(String payload) {
    FormSchema form = new FormSchema();
    form.setPayload(payload);
    return form;
  }

  private static List<FormQuestion> questions(String payload) {
    return form(payload).getColumnDefinitions();
  }

  @Test
  public void readsQuestionsFiltersAndPermissions() {
    // The second question is inactive, yet it still counts as a column definition; status filters
    // only the permissions.
    FormSchema form = form("[{zfVisitQuizId:'3', zfVisitQuizQuestionId:'11', status:'a',"
      + " question:'Photo of the shelf?', columnAAnswerType:'picture', columnBAnswerType:'audio',"
      + " columnAIsOptional:'0', useMultipleRows:'1', inputFilters:{a:[" + FILTER + "]}},"
      + " {zfVisitQuizQuestionId:'12', status:'i', columnAAnswerType:'signature'}]");

    List<FormQuestion> questions = form.getColumnDefinitions();
    assertEquals(2, questions.size());
    FormQuestion question = questions.get(0);
    assertEquals(11, question.getQuizQuestionId());
    assertEquals("Photo of the shelf?", question.getQuestion());
    assertEquals("picture", question.getColumnAAnswerType());
    assertEquals("audio", question.getColumnBAnswerType());
    assertTrue(question.hasColumnBAnswerType());
    assertFalse(question.isColumnAOptional());
    assertTrue(question.isMultipleRows());
    InputFilter filter = question.getInputFiltersA().get(0);
    assertEquals("customer", filter.getEntity());
    assertEquals("7", filter.getExtraFieldConfigId());
    assertEquals("eq", filter.getOperator());
    assertTrue(filter.isStopOnError());
    assertNull(question.getInputFiltersB());

    // 'picture' gives the camera and both storage permissions, and the column B 'audio' adds
    // RECORD_AUDIO, in that order.
    assertArrayEquals(new String[] {Manifest.permission.CAMERA,
      Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
      Manifest.permission.RECORD_AUDIO}, form.getRequiredPermissions());
  }

  @Test
  public void filterMissingAKeyOrWithABadValueIsDropped() {
    // List a holds a full filter, one missing operator and one with stopOnError 'maybe'; list b's
    // only filter has a null entity.
    FormQuestion question = questions("[{inputFilters:{a:[" + FILTER + ","
      + FILTER.replace(" operator:'eq',", "") + ","
      + FILTER.replace("stopOnError:true", "stopOnError:'maybe'") + "],"
      + " b:[" + FILTER.replace("entity:'customer',", "entity:null,") + "]}}]").get(0);

    List<InputFilter> filters = question.getInputFiltersA();
    assertEquals(1, filters.size());
    assertTrue(filters.get(0).isStopOnError());
    // When every filter in a list is dropped, the result is an empty list; this differs from an
    // empty or null list in the payload, which gives null.
    assertTrue(question.getInputFiltersB().isEmpty());
  }

  @Test
  public void questionDefaultsAndFlagValues() {
    // An empty object gives the defaults: id -1, type "string", no column B, both columns
    // optional, single row and null filters.
    FormQuestion bare = questions("[{}]").get(0);
    assertEquals(-1, bare.getQuizQuestionId());
    assertEquals("string", bare.getColumnAAnswerType());
    assertNull(bare.getColumnBAnswerType());
    assertFalse(bare.hasColumnBAnswerType());
    assertTrue(bare.isColumnAOptional());
    assertTrue(bare.isColumnBOptional());
    assertFalse(bare.isMultipleRows());
    assertNull(bare.getInputFiltersA());

    // 'true' is not taken as multiple rows, while '1' was; an empty column B type counts as
    // absent, and 'no' makes column B required.
    FormQuestion flags = questions("[{useMultipleRows:'true', columnBAnswerType:'',"
      + " columnAIsOptional:'1', columnBIsOptional:'no', inputFilters:{a:[], b:null}}]").get(0);
    assertFalse(flags.isMultipleRows());
    assertFalse(flags.hasColumnBAnswerType());
    assertTrue(flags.isColumnAOptional());
    assertFalse(flags.isColumnBOptional());
    assertNull(flags.getInputFiltersA());
    assertNull(flags.getInputFiltersB());
  }

  @Test
  public void badPayloadKeepsWhatWasReadBeforeTheError() {
    // The bare 5 ends parsing, so 'three' is never read.
    List<FormQuestion> questions = questions("[{question:'one'}, 5, {question:'three'}]");
    assertEquals(1, questions.size());
    assertEquals("one", questions.get(0).getQuestion());

    // Values before the string inputFilters are kept, and the filters stay null.
    FormQuestion partial = questions("[{zfVisitQuizQuestionId:'4', question:'two',"
      + " columnAIsOptional:'0', inputFilters:'none'}]").get(0);
    assertEquals(4, partial.getQuizQuestionId());
    assertFalse(partial.isColumnAOptional());
    assertNull(partial.getInputFiltersA());

    // Text that is not JSON, null and empty all give an empty list.
    assertTrue(questions("not json").isEmpty());
    assertTrue(questions(null).isEmpty());
    assertTrue(questions("").isEmpty());
  }

  @Test
  public void permissionsComeOnceFromActiveQuestionsOnly() {
    // Upper-case 'A' counts as active, while 'i' and a missing status are skipped; the bare 7 does
    // not stop the scan, because the 'BARCODE' entry after it still adds CAMERA.
    FormSchema form = form("[{status:'A', columnAAnswerType:'signature'},"
      + " {status:'i', columnAAnswerType:'audio'}, {columnAAnswerType:'audio'}, 7,"
      + " {status:'a', columnAAnswerType:'string', columnBAnswerType:'BARCODE'},"
      + " {status:'a', columnAAnswerType:'qrcode'}]");
    // 'signature' gives the two storage permissions and the barcode and qrcode types give CAMERA,
    // which is listed only once.
    assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
      Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
      form.getRequiredPermissions());

    // A payload that is not a list gives an empty array, and so does a 'date' answer type.
    assertEquals(0, form("{not a list}").getRequiredPermissions().length);
    assertEquals(0, form("[{status:'a', columnAAnswerType:'date'}]").getRequiredPermissions().length);
  }
}
