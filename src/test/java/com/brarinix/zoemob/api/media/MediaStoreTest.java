/*
 * Tests the MediaStore from MediaStoreFactory together with a FileDao on the same context. Records
 * saved through the store are read through the dao, so both work on the same rows. Covers lookup
 * by s3Key, by form id and by status, status updates, updates of an existing record, and removal.
 */
package com.brarinix.zoemob.api.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brarinix.zoemob.api.db.FileDao;
import com.brarinix.zoemob.api.db.FileRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaStoreTest {

  private MediaStore media;
  private FileDao files;

  @Before
  public void setUp() {
    Context context = RuntimeEnvironment.getApplication();
    media = MediaStoreFactory.getInstance(context);
    files = new FileDao(context);
  }

  /**
   * Every record is an image whose path is derived from its key, so a lookup can be checked by
   * path.
   */
  private static FileRecord record(String s3Key, String status, long formId) {
    FileRecord record = new FileRecord();
    record.setS3Key(s3Key);
    record.setStatus(status);
    record.setFormId(formId);
    record.setType(FileRecord.TYPE_IMAGE);
    record.setPath("/sdcard/" + s3Key);
    return record;
  }

  @Test
  public void savesFindsMovesAndRemovesMediaRecords() {
    long id = media.save(record("k1", "w", 5));

    FileRecord found = media.findByS3Key("k1");
    assertEquals(id, found.getId());
    assertEquals("/sdcard/k1", found.getPath());
    assertEquals(FileRecord.TYPE_IMAGE, found.getType());
    assertEquals(id, files.findByFormId(5L).get(0).getId());
    assertEquals(id, files.findByStatus("w").get(0).getId());

    media.updateStatus("w", "n");
    assertEquals("n", media.findByS3Key("k1").getStatus());
    media.remove(id);
    assertNull(media.findByS3Key("k1"));
  }

  @Test
  public void lookupsEscapeKeysAndMissesGiveNullOrEmpty() {
    // Keys are matched literally: the key with an apostrophe is found, a key holding quotes and OR
    // matches nothing, and a null key gives null.
    long quoted = media.save(record("o'brien.jpg", "w", 1));

    assertEquals(quoted, media.findByS3Key("o'brien.jpg").getId());
    assertNull(media.findByS3Key("k1' OR '1'='1"));
    assertNull(media.findByS3Key(null));
    // A status or form id that matches nothing gives an empty list, not null.
    assertTrue(files.findByStatus("x").isEmpty());
    assertTrue(files.findByFormId(99L).isEmpty());
  }

  @Test
  public void changesTouchOnlyTheirRecords() {
    FileRecord first = record("k1", "w", 1);
    // The id from save is stored back so that the later save of the same object updates its row.
    first.setId(media.save(first));
    long second = media.save(record("k2", "a", 1));
    long third = media.save(record("k3", "w", 2));

    first.setDescription("front door");
    assertEquals(first.getId(), media.save(first));
    assertEquals("front door", media.findByS3Key("k1").getDescription());
    assertEquals(2, files.findByFormId(1L).size());

    // Both "w" records (k1 and k3) become "n", and k2 keeps "a".
    media.updateStatus("w", "n");
    assertEquals("a", media.findByS3Key("k2").getStatus());
    assertEquals(2, files.findByStatus("n").size());
    // Removal deletes only the record with that id; two rows remain.
    media.remove(second);
    assertEquals(first.getId(), files.findByFormId(1L).get(0).getId());
    assertEquals(third, files.findByFormId(2L).get(0).getId());
    assertEquals(2, files.getAll().size());
  }
}
