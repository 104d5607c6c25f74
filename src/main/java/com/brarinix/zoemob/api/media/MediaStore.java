/*
 * A thin layer over FileDao for the files table. Each method opens the DAO first, then reads,
 * inserts and commits, or runs a raw SQL statement.
 */
package com.brarinix.zoemob.api.media;

import android.content.Context;

import com.brarinix.zoemob.api.db.FileDao;
import com.brarinix.zoemob.api.db.FileRecord;

/**
 * The media file records of the forms, over FileDao. Each change is stored at once.
 */
public final class MediaStore {

  private final FileDao fileDao;

  MediaStore(Context context) {
    fileDao = new FileDao(context);
  }

  /**
   * @return the record of that storage key, or null.
   */
  public FileRecord findByS3Key(String s3Key) {
    fileDao.open();
    return fileDao.findByS3Key(s3Key);
  }

  /**
   * Stores the record (a new one when its id is -1) and returns its id.
   */
  public long save(FileRecord record) {
    fileDao.open();
    long id = fileDao.insert(record);
    // Committing right after the insert means the queued row is written before save returns.
    fileDao.commit();
    return id;
  }

  /**
   * Deletes the record of that id.
   */
  public void remove(long id) {
    fileDao.open();
    // An id that matches no row deletes nothing.
    fileDao.execute("DELETE FROM files WHERE _id = ?", new Object[] {id});
  }

  /**
   * Moves every record of status oldStatus to newStatus.
   */
  public void updateStatus(String oldStatus, String newStatus) {
    fileDao.open();
    // The new status comes first in the bind array because its placeholder comes first in the
    // statement.
    fileDao.execute("UPDATE files SET _status = ? WHERE _status = ?",
      new Object[] {newStatus, oldStatus});
  }
}
