/*
 * Maps ListItem to the list_items table and back. insert turns an item into ContentValues keyed by
 * underscored column names and passes them, with the item's own id, to insertOrUpdate. getByListId
 * queries one list and has readAll convert each row through readRecord.
 */
package com.brarinix.zoemob.api.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

/**
 * Data access for the "list_items" table.
 */
public final class ListItemDao extends BaseDao {

  public ListItemDao(Context context) {
    super(context);
    tableName = "list_items";
  }

  /**
   * Held until commit().
   */
  public final long insert(ListItem item) {
    ContentValues values = new ContentValues();
    values.put("_listId", item.getListId());
    values.put("_listItemId", item.getListItemId());
    values.put("_code", item.getCode());
    values.put("_title", item.getTitle());
    values.put("_description", item.getDescription());
    values.put("_status", item.getStatus());
    values.put("_value", item.getValue());
    return insertOrUpdate(values, item.getId());
  }

  /**
   * The items of a list, by title.
   */
  public final List<ListItem> getByListId(long listId) {
    // Sorting by _id after _title keeps items with equal titles in a fixed order: two items both
    // titled "A" come back lowest id first.
    return readAll(getDatabase().query(tableName, null, "_listId = ?",
      new String[] {String.valueOf(listId)}, null, null, "_title, _id"), this::readRecord);
  }

  private ListItem readRecord(Cursor cursor) {
    ListItem item = new ListItem();
    item.setId(getLong(cursor, "_id", -1));
    item.setListId(getLong(cursor, "_listId", -1));
    item.setListItemId(getLong(cursor, "_listItemId", -1));
    item.setCode(getString(cursor, "_code"));
    item.setTitle(getString(cursor, "_title"));
    item.setDescription(getString(cursor, "_description"));
    item.setStatus(getString(cursor, "_status"));
    // The value is read as a nullable Double, so a null _value becomes 0 instead of being unboxed.
    Double value = getDouble(cursor, "_value");
    item.setValue(value == null ? 0 : value.floatValue());
    return item;
  }
}
