/*
 * Exercises how CustomerProfile turns its stored strings into display data: address parts into one
 * line, the extraFields JSON array into values and grouped screen labels, the categories JSON
 * object into categories, and the score into stars and a colour. Helpers build the loosely quoted
 * JSON (single quotes, unquoted keys) that setExtraFields and setCategories accept. Each extra
 * field carries a tags object that maps an app key to screen entries, and this decides which
 * screen and panel group shows the field. Parsing that hits a malformed entry is expected to stop
 * there and keep what came before.
 */
package com.brarinix.zoemob.api.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Every test passes this en-rUS application context into the methods under test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class CustomerProfileTest {

  private final Context context = RuntimeEnvironment.getApplication();

  /**
   * Builds one extra field config; each value becomes {value:'...'}, so field("7", "Segment", "a",
   * 1, tags, "Retail") gives fields:[{value:'Retail'}], and no values gives fields:[]. Tags is
   * inserted raw, so callers can pass a malformed object on purpose.
   */
  private static String field(String id, String label, String status, int sequence, String tags,
                              String... values) {
    StringBuilder fields = new StringBuilder();
    for (String value : values) {
      // A comma goes in only once the builder holds something, so the first value has no leading
      // separator.
      fields.append(fields.length() == 0 ? "" : ",").append("{value:'").append(value).append("'}");
    }
    return "{zfEntityExtraFieldConfigId:'" + id + "', label:'" + label + "', valueType:'string',"
      + " status:'" + status + "', sequence:'" + sequence + "', fields:[" + fields + "],"
      + " tags:" + tags + "}";
  }

  /**
   * A single entry under 'workforce-Android' labelled 'x'; panelTitle is added only for a non-null
   * panel, and the tests expect the group title to be 'x' unless a panelTitle is present.
   */
  private static String onApp(String screen, String panel) {
    return "{'workforce-Android':[{screen:'" + screen + "', label:'x'"
      + (panel == null ? "" : ", panelTitle:'" + panel + "'") + "}]}";
  }

  /**
   * Wraps the fields in a JSON array; with no arguments it gives "[]".
   */
  private static CustomerProfile customer(String... fields) {
    CustomerProfile customer = new CustomerProfile();
    customer.setExtraFields("[" + String.join(",", fields) + "]");
    return customer;
  }

  /**
   * Renders each label as "title=first value" so that whole groups can be compared as strings; a
   * label with no values would make get(0) throw.
   */
  private static List<String> titles(List<CustomerProfile.Label> labels) {
    List<String> titles = new ArrayList<>();
    for (CustomerProfile.Label label : labels) {
      titles.add(label.getTitle() + "=" + label.getValues().get(0).getValue());
    }
    return titles;
  }

  @Test
  public void readsAddressExtraFieldsCategoriesAndScore() {
    CustomerProfile customer = customer(field("7", "Segment", "a", 1, onApp("Details", null),
      "Retail"));
    customer.setAddress("Rua A");
    customer.setAddressNumber("10");
    customer.setCity("Recife");
    customer.setState("PE");
    // Street and number are joined by a comma, then " - city/state" follows.
    assertEquals("Rua A, 10 - Recife/PE", customer.formatAddress(context));

    assertEquals("Retail", customer.getExtraFieldValues(context, false, true).get("7"));
    // Screen names match without regard to case: "details" finds entries whose screen is
    // 'Details'.
    CustomerProfile.ScreenLabel group = customer.getScreenLabels(context, "details").get(0);
    assertEquals("x", group.getTitle());
    assertEquals("[Segment=Retail]", titles(group.getLabels()).toString());

    customer.setCategories("{'1':{category:{status:'a', title:'Gold'},"
      + " subs:[{status:'a', title:'Premium'}]}}");
    assertEquals("Gold", customer.getCategory().getTitle());
    assertEquals("Premium", customer.getCategory().getSubCategories().get(0).getTitle());

    customer.setScore(9);
    // A score of 9 gives 4.5 stars, half the score, and falls in the band coloured #e27e25.
    assertEquals(4.5f, customer.getStarRating(), 0f);
    assertEquals(Color.parseColor("#e27e25"), customer.getStatusColor());
  }

  @Test
  public void addressLeavesOutEmptyAndNullPartsAndTheHomeCountry() {
    CustomerProfile customer = new CustomerProfile();
    customer.setState("PE");
    assertEquals("PE", customer.formatAddress(context));
    // The literal text "null" counts as absent, just like a real null, so the number does not
    // appear.
    customer.setAddressNumber("null");
    customer.setCity("Recife");
    assertEquals("Recife/PE", customer.formatAddress(context));

    customer.setAddress("Rua A");
    customer.setAddressNumber("10");
    customer.setAddressComplement("Apt 2");
    customer.setNeighborhood("Centro");
    customer.setPostalCode("50000");
    customer.setCountry("Brasil");
    customer.setCountryCode("BR");
    // Parts are joined in this order: street, number, complement, neighborhood and postal code,
    // then " - city/state", then " - country/code".
    assertEquals("Rua A, 10, Apt 2, Centro, 50000 - Recife/PE - Brasil/BR",
      customer.formatAddress(context));
    // Country code "us" drops the whole country part, even when written in lower case, while "BR"
    // kept it.
    customer.setCountryCode("us");
    assertEquals("Rua A, 10, Apt 2, Centro, 50000 - Recife/PE", customer.formatAddress(context));
  }

  @Test
  public void extraFieldValuesComeFromActiveEntriesOfTheReadPanels() {
    // Field 1 has status 'A' in upper case and three values; 2 is inactive; 3 is tagged only for
    // 'web-panel'; 4 only for another app key; 5 has an empty id; 6 lacks valueType.
    String[] fields = {
      field("1", "Kept", "A", 1, onApp("Details", null), "old", "", "new"),
      field("2", "Inactive", "i", 1, onApp("Details", null), "v2"),
      field("3", "Web", "a", 1, "{'web-panel':[{screen:'Details', label:'x'}]}", "v3"),
      field("4", "Other app", "a", 1, "{'lifecare-Android':[{screen:'Details', label:'x'}]}", "v4"),
      field("", "No id", "a", 1, onApp("Details", null), "v5"),
      "{zfEntityExtraFieldConfigId:'6', label:'No type', status:'a', fields:[{value:'v6'}],"
        + " tags:" + onApp("Details", null) + "}"};

    // Only fields 1 and 3 survive, so the map has two entries; field 1 yields "new", the last of
    // its values.
    HashMap<String, String> withWeb = customer(fields).getExtraFieldValues(context, false, true);
    assertEquals("new", withWeb.get("1"));
    assertEquals("v3", withWeb.get("3"));
    assertEquals(2, withWeb.size());

    // Setting the second flag leaves out the 'web-panel' field, so only the 'workforce-Android'
    // entry remains.
    HashMap<String, String> appOnly = customer(fields).getExtraFieldValues(context, true, true);
    assertEquals("{1=new}", appOnly.toString());
    // An empty array gives an empty map, not null.
    assertTrue(customer().getExtraFieldValues(context, false, false).isEmpty());
  }

  @Test
  public void screenLabelsAreGroupedSortedAndPlaceholdersOnlyWhenAsked() {
    // Sequences are out of order, one screen name is in upper case, "Empty" has no values,
    // "Grouped" has its own panel, and field 5 has a non-numeric sequence inside its tag entry.
    String[] fields = {
      field("1", "Third", "a", 3, onApp("Details", null), "c"),
      field("2", "First", "a", 1, onApp("DETAILS", null), "a"),
      field("3", "Empty", "a", 2, onApp("Details", null)),
      field("4", "Grouped", "a", 1, onApp("Details", "Contact"), "d"),
      field("5", "Bad sequence", "a", 1, "{'workforce-Android':[{screen:'Details', label:'x',"
        + " sequence:'one'}]}", "e"),
      field("6", "After the error", "a", 1, onApp("Details", null), "f")};

    // The sequence 'one' in field 5 ends parsing, so neither field 5 nor field 6 appears; the true
    // flag lets "Empty" in with a "-" placeholder.
    List<CustomerProfile.ScreenLabel> groups = customer(fields).findScreenLabels(context,
      "details", true);
    // The untitled group comes first, sorted by sequence 1, 2, 3, followed by the "Contact" panel
    // group.
    assertEquals(2, groups.size());
    assertEquals("[First=a, Empty=-, Third=c]", titles(groups.get(0).getLabels()).toString());
    assertEquals("Contact", groups.get(1).getTitle());
    assertEquals("[Grouped=d]", titles(groups.get(1).getLabels()).toString());

    // getScreenLabels leaves out fields with no value, so "Empty" is gone.
    List<CustomerProfile.ScreenLabel> plain = customer(fields).getScreenLabels(context, "Details");
    assertEquals("[First=a, Third=c]", titles(plain.get(0).getLabels()).toString());
    // A screen that no field uses gives null rather than an empty list.
    assertNull(customer(fields).getScreenLabels(context, "Map"));
  }

  @Test
  public void categoriesSkipInactiveOnesAndKeepWhatWasReadBeforeAnError() {
    CustomerProfile customer = new CustomerProfile();
    assertNull(customer.getCategory());
    // Subcategory A ('a') and D ('x') are kept, while B ('i') and C (no status) are dropped;
    // categories 2 ('i') and 3 (no status) are dropped.
    customer.setCategories("{'1':{category:{status:'a', title:'Gold'}, subs:[{status:'a',"
      + " title:'A'}, {status:'i', title:'B'}, {title:'C'}, {status:'x', title:'D'}]},"
      + " '2':{category:{status:'i', title:'Old'}}, '3':{category:{title:'No status'}},"
      + " '4':{category:{status:'a', title:'Silver'}}}");
    List<CustomerProfile.Category> categories = customer.parseCategories();
    assertEquals(2, categories.size());
    assertEquals("Gold", categories.get(0).getTitle());
    assertEquals(2, categories.get(0).getSubCategories().size());
    assertEquals("D", categories.get(0).getSubCategories().get(1).getTitle());
    // getCategory returns Silver, the last active category read, and not the first one.
    assertEquals("Silver", customer.getCategory().getTitle());

    // The string 'oops' under key '2' stops parsing, so Silver is never read and Gold is the last
    // category kept.
    customer.setCategories("{'1':{category:{status:'a', title:'Gold'}}, '2':'oops',"
      + " '3':{category:{status:'a', title:'Silver'}}}");
    assertEquals("Gold", customer.getCategory().getTitle());
  }

  @Test
  public void scoreGivesStarsAndColourBands() {
    CustomerProfile customer = new CustomerProfile();
    customer.setScore(3);
    assertEquals(1.5f, customer.getStarRating(), 0f);
    // The score bands as traced: 3 gives getOkColor, 4 gives #b9b9b9, and 8 (like 9) gives
    // #e27e25.
    assertEquals(CustomerProfile.getOkColor(), customer.getStatusColor());
    customer.setScore(4);
    assertEquals(Color.parseColor("#b9b9b9"), customer.getStatusColor());
    customer.setScore(8);
    assertEquals(Color.parseColor("#e27e25"), customer.getStatusColor());
  }
}
