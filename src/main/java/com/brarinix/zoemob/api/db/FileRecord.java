/*
 * Holds one media file row of a form, with its status, sync time, type, description, storage key,
 * local path and the id of its form.
 */
package com.brarinix.zoemob.api.db;

/**
 * A media file (picture, audio, signature) of a form, stored in the "files" table by FileDao.
 * status: "w" waiting for its form, "n" to be uploaded. remoteUrl is not stored.
 */
public final class FileRecord {

  /**
   * Type values a record may carry; type is a free String, so nothing limits it to these two.
   */
  public static final String TYPE_IMAGE = "image";
  public static final String TYPE_AUDIO = "audio";

  /**
   * -1 until stored, like the ids of the other records.
   */
  private long id = -1;
  /**
   * Takes "w" or "n" as the class comment gives, but is kept as a plain string with no check.
   */
  private String status = null;
  private int syncTime = 0;
  private String type = null;
  private String reading = null;
  private String description = null;
  private String s3Key = null;
  private String path = null;
  /**
   * -1 until linked to a form; with status "w" the file waits for that form.
   */
  private long formId = -1;
  private String remoteUrl = null;

  public final long getId() {
    return id;
  }

  public final void setId(long id) {
    this.id = id;
  }

  public final String getStatus() {
    return status;
  }

  public final void setStatus(String status) {
    this.status = status;
  }

  public final int getSyncTime() {
    return syncTime;
  }

  public final void setSyncTime(int syncTime) {
    this.syncTime = syncTime;
  }

  public final String getType() {
    return type;
  }

  public final void setType(String type) {
    this.type = type;
  }

  public final String getReading() {
    return reading;
  }

  public final void setReading(String reading) {
    this.reading = reading;
  }

  public final String getDescription() {
    return description;
  }

  public final void setDescription(String description) {
    this.description = description;
  }

  public final String getS3Key() {
    return s3Key;
  }

  public final void setS3Key(String s3Key) {
    this.s3Key = s3Key;
  }

  public final String getPath() {
    return path;
  }

  public final void setPath(String path) {
    this.path = path;
  }

  public final long getFormId() {
    return formId;
  }

  public final void setFormId(long formId) {
    this.formId = formId;
  }

  public final void setRemoteUrl(String remoteUrl) {
    this.remoteUrl = remoteUrl;
  }
}
