/*
 * A plain, serializable holder for one row of the list_items table. ListItemDao.insert copies its
 * fields into the columns of the same names with a leading underscore, and ListItemDao.readRecord
 * fills a fresh one from a cursor.
 */
package com.brarinix.zoemob.api.db;

import java.io.Serializable;

/**
 * An item of a list that a form question offers (an option with a unit value).
 */
public final class ListItem implements Serializable {

  /**
   * Stays -1 until the row is stored; ListItemDao.insert hands it on to insertOrUpdate as the row
   * id.
   */
  private long id = -1;
  private long listId = -1;
  private long listItemId = -1;
  private String code = null;
  private String title = null;
  private String description = null;
  private String status = null;
  /**
   * Kept as a float although the column is REAL. readRecord narrows the stored double back to a
   * float and uses 0 when the column is null.
   */
  private float value = 0;

  public final long getId() {
    return id;
  }

  public final void setId(long id) {
    this.id = id;
  }

  public final long getListId() {
    return listId;
  }

  public final void setListId(long listId) {
    this.listId = listId;
  }

  public final long getListItemId() {
    return listItemId;
  }

  public final void setListItemId(long listItemId) {
    this.listItemId = listItemId;
  }

  public final String getCode() {
    return code;
  }

  public final void setCode(String code) {
    this.code = code;
  }

  public final String getTitle() {
    return title;
  }

  public final void setTitle(String title) {
    this.title = title;
  }

  public final String getDescription() {
    return description;
  }

  public final void setDescription(String description) {
    this.description = description;
  }

  public final String getStatus() {
    return status;
  }

  public final void setStatus(String status) {
    this.status = status;
  }

  public final float getValue() {
    return value;
  }

  public final void setValue(float value) {
    this.value = value;
  }
}
