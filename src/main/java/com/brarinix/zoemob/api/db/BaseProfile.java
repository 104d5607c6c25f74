/*
 * Holds one customer's stored fields for the subclass CustomerProfile; CustomerDao.insert writes
 * every field to the column of the same name with a leading underscore, and its readRecord fills
 * them back, using -1, null or 0 for a NULL column, the same values the fields start with.
 */
package com.brarinix.zoemob.api.db;

/**
 * Stored fields of a customer (CustomerProfile). extraFields and categories hold the server's
 * JSON; latitude and longitude are text.
 */
public abstract class BaseProfile {

  /**
   * Local row id; -1 means not stored yet, so CustomerDao.insert adds a new row through
   * insertOrUpdate.
   */
  private long id = -1;
  /**
   * Boxed, unlike the other ids, so it can be null; a null is written as NULL and read back as -1,
   * since readRecord falls back to -1 for a NULL column.
   */
  private Long remoteId = -1L;
  /**
   * -1 when unset, which is also the read fallback for a NULL _companyId.
   */
  private long companyId = -1;
  private String code = null;
  private String name = null;
  private String flag = null;
  /**
   * Stored as an integer column; 0 is both the start value and the fallback for NULL.
   */
  private int status = 0;
  private String street = null;
  private String address = null;
  private String addressNumber = null;
  private String addressComplement = null;
  private String neighborhood = null;
  private String postalCode = null;
  private String city = null;
  private String state = null;
  private String country = null;
  private String countryCode = null;
  /**
   * Text, not a number: stored and read back as the same string, so nothing is rounded on the way.
   */
  private String latitude = null;
  private String longitude = null;
  /**
   * Server JSON kept as an opaque string; CustomerDao neither parses nor checks it.
   */
  private String extraFields = null;
  private String categories = null;
  /**
   * 0 until set, and a NULL _score also reads back as 0.
   */
  private int score = 0;

  public final long getId() {
    return id;
  }

  public final void setId(long id) {
    this.id = id;
  }

  /**
   * Returns null if setRemoteId(null) was called and the profile was not reloaded.
   */
  public final Long getRemoteId() {
    return remoteId;
  }

  public final void setRemoteId(Long remoteId) {
    this.remoteId = remoteId;
  }

  public final long getCompanyId() {
    return companyId;
  }

  public final void setCompanyId(long companyId) {
    this.companyId = companyId;
  }

  public final String getCode() {
    return code;
  }

  public final void setCode(String code) {
    this.code = code;
  }

  public final String getName() {
    return name;
  }

  public final void setName(String name) {
    this.name = name;
  }

  public final String getFlag() {
    return flag;
  }

  public final void setFlag(String flag) {
    this.flag = flag;
  }

  public final int getStatus() {
    return status;
  }

  public final void setStatus(int status) {
    this.status = status;
  }

  public final String getStreet() {
    return street;
  }

  public final void setStreet(String street) {
    this.street = street;
  }

  public final String getAddress() {
    return address;
  }

  public final void setAddress(String address) {
    this.address = address;
  }

  public final String getAddressNumber() {
    return addressNumber;
  }

  public final void setAddressNumber(String addressNumber) {
    this.addressNumber = addressNumber;
  }

  public final String getAddressComplement() {
    return addressComplement;
  }

  public final void setAddressComplement(String addressComplement) {
    this.addressComplement = addressComplement;
  }

  public final String getNeighborhood() {
    return neighborhood;
  }

  public final void setNeighborhood(String neighborhood) {
    this.neighborhood = neighborhood;
  }

  public final String getPostalCode() {
    return postalCode;
  }

  public final void setPostalCode(String postalCode) {
    this.postalCode = postalCode;
  }

  public final String getCity() {
    return city;
  }

  public final void setCity(String city) {
    this.city = city;
  }

  public final String getState() {
    return state;
  }

  public final void setState(String state) {
    this.state = state;
  }

  public final String getCountry() {
    return country;
  }

  public final void setCountry(String country) {
    this.country = country;
  }

  public final String getCountryCode() {
    return countryCode;
  }

  public final void setCountryCode(String countryCode) {
    this.countryCode = countryCode;
  }

  public final String getLatitude() {
    return latitude;
  }

  public final void setLatitude(String latitude) {
    this.latitude = latitude;
  }

  public final String getLongitude() {
    return longitude;
  }

  public final void setLongitude(String longitude) {
    this.longitude = longitude;
  }

  public final String getExtraFields() {
    return extraFields;
  }

  public final void setExtraFields(String extraFields) {
    this.extraFields = extraFields;
  }

  public final String getCategories() {
    return categories;
  }

  public final void setCategories(String categories) {
    this.categories = categories;
  }

  public final int getScore() {
    return score;
  }

  public final void setScore(int score) {
    this.score = score;
  }
}
