package com.brarinix.zoemob.api.form.model;

/**
 * Represents an Input Filter object as returned in a FormQuestion.
 *
 */
public final class InputFilter {
  /**
   * These fields are filled by FormQuestion.parseInputFilter, which drops the whole filter if
   * entity, label, valueType, extraFieldConfigId, errorMessage, operator or stopOnError is absent
   * or null. Hint is never set there.
   */
  private String entity;
  private String label;
  private String valueType;
  private String extraFieldConfigId;
  private String errorMessage;
  /**
   * Stays false until set. A parsed filter takes its value from the JSON stopOnError key.
   */
  private boolean stopOnError = false;
  private String operator;
  private String hint;
  /**
   * Get entity value.
   *
   * @return Entity.
   */
  public final String getEntity() {
    return entity;
  }
  /**
   * Set entity value.
   *
   * @param entry Entity value.
   */
  public final void setEntity(final String entry) {
    this.entity = entry;
  }
  /**
   * Set label value.
   *
   * @param labelEntry Label value.
   */
  public final void setLabel(final String labelEntry) {
    this.label = labelEntry;
  }
  /**
   * Get value type.
   *
   * @return Value type.
   */
  public final String getValueType() {
    return valueType;
  }
  /**
   * Set value type value.
   *
   * @param valueTypeEntry Value type.
   */
  public final void setValueType(final String valueTypeEntry) {
    this.valueType = valueTypeEntry;
  }
  /**
   * Get extra field config ID.
   *
   * @return Extra field config ID.
   */
  public final String getExtraFieldConfigId() {
    return extraFieldConfigId;
  }
  /**
   * Set extra field config id.
   *
   * @param extraFieldConfigIdEntry Extra field config Id.
   */
  public final void setExtraFieldConfigId(final String extraFieldConfigIdEntry) {
    this.extraFieldConfigId = extraFieldConfigIdEntry;
  }
  /**
   * Get error message.
   *
   * @return Error message.
   */
  public final String getErrorMessage() {
    return errorMessage;
  }
  /**
   * Set error message.
   *
   * @param errorMessageEntry Error message.
   */
  public final void setErrorMessage(final String errorMessageEntry) {
    this.errorMessage = errorMessageEntry;
  }
  /**
   * Check if it requires to stop on error.
   *
   * @return Stop on error or not.
   */
  public final boolean isStopOnError() {
    return stopOnError;
  }
  /**
   * Set stop on error value.
   *
   * @param stopOnErrorEntry Stop on error.
   */
  public final void setStopOnError(final boolean stopOnErrorEntry) {
    this.stopOnError = stopOnErrorEntry;
  }
  /**
   * Get operator value.
   *
   * @return Operator.
   */
  public final String getOperator() {
    return operator;
  }
  /**
   * Set operator value.
   *
   * @param operatorEntry Operator.
   */
  public final void setOperator(final String operatorEntry) {
    this.operator = operatorEntry;
  }
  /**
   * Get hint value.
   *
   * @return Hint.
   */
  public final String getHint() {
    return hint;
  }
  /**
   * Set hint.
   *
   * @param hintEntry Hint.
   */
  public final void setHint(final String hintEntry) {
    this.hint = hintEntry;
  }
}
