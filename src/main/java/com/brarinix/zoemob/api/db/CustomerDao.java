/*
 * Maps CustomerProfile, with all its BaseProfile fields, to the customers table: insert fills
 * ContentValues with every field and holds the row until commit(), and readRecord rebuilds a
 * profile from a cursor row using the same column names. A column added on one side has to be
 * added on the other, or it is silently dropped on a round trip.
 */
package com.brarinix.zoemob.api.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Data access for the "customers" table.
 */
public final class CustomerDao extends BaseDao {

  public CustomerDao(Context context) {
    super(context);
    tableName = "customers";
  }

  /**
   * Held until commit().
   */
  public final long insert(CustomerProfile customer) {
    ContentValues values = new ContentValues();
    // getRemoteId is a Long, so a null goes in as SQL NULL through the boxed put; the other ids
    // are primitives.
    values.put("_remoteId", customer.getRemoteId());
    values.put("_companyId", customer.getCompanyId());
    values.put("_code", customer.getCode());
    values.put("_name", customer.getName());
    values.put("_flag", customer.getFlag());
    values.put("_status", customer.getStatus());
    values.put("_street", customer.getStreet());
    values.put("_address", customer.getAddress());
    values.put("_addressNumber", customer.getAddressNumber());
    values.put("_addressComplement", customer.getAddressComplement());
    values.put("_neighborhood", customer.getNeighborhood());
    values.put("_postalCode", customer.getPostalCode());
    values.put("_city", customer.getCity());
    values.put("_state", customer.getState());
    values.put("_country", customer.getCountry());
    values.put("_countryCode", customer.getCountryCode());
    // Latitude and longitude go in as text, exactly as the profile holds them.
    values.put("_latitude", customer.getLatitude());
    values.put("_longitude", customer.getLongitude());
    values.put("_extraFields", customer.getExtraFields());
    values.put("_categories", customer.getCategories());
    values.put("_score", customer.getScore());
    // Returns the id from insertOrUpdate, the new one for an unsaved customer, before anything is
    // committed.
    return insertOrUpdate(values, customer.getId());
  }

  public final CustomerProfile getById(long id) {
    // Committed rows only, so a customer added through CustomerManager.add but not yet saved reads
    // as null.
    return readById(id, this::readRecord);
  }

  private CustomerProfile readRecord(Cursor cursor) {
    CustomerProfile customer = new CustomerProfile();
    customer.setId(getLong(cursor, "_id", -1));
    // A NULL _remoteId reads back as -1, not null, so null and -1 look the same after a round
    // trip.
    customer.setRemoteId(getLong(cursor, "_remoteId", -1));
    customer.setCompanyId(getLong(cursor, "_companyId", -1));
    customer.setCode(getString(cursor, "_code"));
    customer.setName(getString(cursor, "_name"));
    customer.setFlag(getString(cursor, "_flag"));
    customer.setStatus(getInt(cursor, "_status", 0));
    customer.setStreet(getString(cursor, "_street"));
    customer.setAddress(getString(cursor, "_address"));
    customer.setAddressNumber(getString(cursor, "_addressNumber"));
    customer.setAddressComplement(getString(cursor, "_addressComplement"));
    customer.setNeighborhood(getString(cursor, "_neighborhood"));
    customer.setPostalCode(getString(cursor, "_postalCode"));
    customer.setCity(getString(cursor, "_city"));
    customer.setState(getString(cursor, "_state"));
    customer.setCountry(getString(cursor, "_country"));
    customer.setCountryCode(getString(cursor, "_countryCode"));
    customer.setLatitude(getString(cursor, "_latitude"));
    customer.setLongitude(getString(cursor, "_longitude"));
    customer.setExtraFields(getString(cursor, "_extraFields"));
    customer.setCategories(getString(cursor, "_categories"));
    customer.setScore(getInt(cursor, "_score", 0));
    return customer;
  }
}
