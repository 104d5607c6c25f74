/*
 * Stores and reads file records in the "files" table through the BaseDao helpers. insert maps each
 * FileRecord property to an underscore-prefixed column, and readRecord maps the same columns back,
 * so both must change together when a column is added. The finders build a WHERE clause, read the
 * returned cursor's rows through readRecord, and close the cursor before returning. With no cursor
 * or no rows, the list finders return an empty list and the single-record lookup returns null.
 */
package com.brarinix.zoemob.api.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

public final class FileDao extends BaseDao {

    public FileDao(Context context) {
        super(context);
        // Names the table that the inherited query and insert helpers work on.
        tableName = "files";
    }

    public final long insert(FileRecord record) {
        ContentValues values = new ContentValues();
        values.put("_status", record.getStatus());
        values.put("_syncTime", record.getSyncTime());
        values.put("_type", record.getType());
        values.put("_reading", record.getReading());
        values.put("_desc", record.getDescription());
        values.put("_S3Key", record.getS3Key());
        values.put("_path", record.getPath());
        values.put("_formId", record.getFormId());
        // The values and the record's id go to the base-class insertOrUpdate, and its return value
        // is passed back unchanged.
        return super.insertOrUpdate(values, record.getId());
    }

    public final List<FileRecord> getAll() {
        List<FileRecord> records = new ArrayList<>();
        Cursor cursor = queryAll();

        if (cursor != null) {
            // On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
            // runs and an empty list comes back.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                FileRecord record = readRecord(cursor);
                if (record != null) {
                    records.add(record);
                }
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return records;
    }

    public final FileRecord findByS3Key(String s3key) {
        FileRecord record = null;

        // sqlEscapeString quotes and escapes the key; String.valueOf turns a null key into the
        // text "null", which is then matched literally.
        Cursor cursor = query("_S3Key = " + DatabaseUtils.sqlEscapeString(String.valueOf(s3key)));

        if (cursor != null) {
            // Only the first matching row is read; with no match the row count is zero and
            // readRecord returns null.
            cursor.moveToFirst();
            record = readRecord(cursor);
        }

        if (cursor != null) {
            cursor.close();
        }

        return record;
    }

    public final List<FileRecord> findByStatus(String status) {
        List<FileRecord> records = new ArrayList<>();
        Cursor cursor = query("_status = " + DatabaseUtils.sqlEscapeString(String.valueOf(status)));
        if (cursor == null) {
            return records;
        }

        // An empty result returns early, so moveToFirst is never called on a cursor without rows.
        if (cursor.getCount() <= 0) {
            cursor.close();
            return records;
        }

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            records.add(readRecord(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        return records;
    }

    public final List<FileRecord> findByFormId(Long formId) {
        List<FileRecord> records = new ArrayList<>();
        // formId is a number, so it is appended without quoting or escaping.
        Cursor cursor = query("_formId = " + formId);
        if (cursor == null) {
            return records;
        }

        if (cursor.getCount() <= 0) {
            cursor.close();
            return records;
        }

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            records.add(readRecord(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        return records;
    }

    private FileRecord readRecord(Cursor cursor) {
        FileRecord record = null;
        // Reads the row the cursor currently points at, so callers must position it first; null
        // comes back only when the cursor holds no rows.
        if (cursor != null && cursor.getCount() > 0) {
            record = new FileRecord();
            // Columns are found by name, so their order in the query does not matter; _syncTime is
            // read as an int.
            record.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            record.setType(cursor.getString(cursor.getColumnIndex("_type")));
            record.setStatus(cursor.getString(cursor.getColumnIndex("_status")));
            record.setSyncTime(cursor.getInt(cursor.getColumnIndex("_syncTime")));
            record.setReading(cursor.getString(cursor.getColumnIndex("_reading")));
            record.setDescription(cursor.getString(cursor.getColumnIndex("_desc")));
            record.setS3Key(cursor.getString(cursor.getColumnIndex("_S3Key")));
            record.setPath(cursor.getString(cursor.getColumnIndex("_path")));
            record.setFormId(cursor.getLong(cursor.getColumnIndex("_formId")));
        }
        return record;
    }
}
