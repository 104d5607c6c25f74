package com.brarinix.zoemob.api.form.model;

import android.text.TextUtils;

import com.brarinix.zoemob.api.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a Form Question as returned on Form Object.
 *
 */
public final class FormQuestion {
  // Quiz ID that this question
  // is related with.
  private long quizId = -1;
  // ID of this question.
  private long quizQuestionId = -1;

  /**
   * -1 here, and in both IDs above, means the JSON did not carry that key.
   */
  private long sequence = -1;
  // Status of this question.
  private String status = null;

  private boolean multipleRows = false;

  private boolean enabled = false;
  // Whether column B has an answer type.
  private boolean hasColumnB = false;

  /**
   * Both columns default to optional. Only an explicit value other than "1" makes a column
   * required.
   */
  private boolean columnAOptional = true;

  private boolean columnBOptional = true;

  private String question = null;

  /**
   * Used for column A when the JSON gives no answer type.
   */
  private String columnAAnswerType = "string";

  /**
   * Stays null unless the JSON has columnBAnswerType. hasColumnB becomes true only for a non-empty
   * value.
   */
  private String columnBAnswerType = null;

  private List<InputFilter> inputFiltersA;

  private List<InputFilter> inputFiltersB;

  private String description = null;

  private String helpText = null;

  private Integer maxLength = null;

  /**
   * Constructor.
   *
   * @param obj
   * object.
   */
  public FormQuestion(JSONObject obj) {
    // A null object yields a question that keeps every default.
    if (obj == null) {
      return;
    }
    // A JSONException stops parsing where it occurs. Fields read earlier keep their parsed values
    // and later fields keep their defaults.
    try {
      if (!obj.isNull("zfVisitQuizId")) {
        // IDs arrive as strings. Long.valueOf throws NumberFormatException on non-numeric text,
        // and the JSONException handler below does not catch it.
        this.quizId = Long.valueOf(obj.getString("zfVisitQuizId"));
      }
      if (!obj.isNull("zfVisitQuizQuestionId")) {
        this.quizQuestionId = Long.valueOf(obj.getString("zfVisitQuizQuestionId"));
      }
      if (!obj.isNull("status")) {
        this.status = obj.getString("status");
      }
      if (!obj.isNull("sequence")) {
        this.sequence = Long.valueOf(obj.getString("sequence"));
      }
      if (!obj.isNull("useMultipleRows")) {
        // Only the string "1" turns multiple rows on. Any other value, including "true", leaves it
        // false.
        this.multipleRows = obj.getString("useMultipleRows").equalsIgnoreCase("1");
      }
      if (!obj.isNull("columnBAnswerType")) {
        //If Column B is not null, then this field
        //needs to be captured as its state.
        columnBAnswerType = obj.getString("columnBAnswerType");
        if (!TextUtils.isEmpty(columnBAnswerType)) {
          hasColumnB = true;
        }
      }
      if (!obj.isNull("question")) {
        question = obj.getString("question");
      }
      if (!obj.isNull("columnAAnswerType")) {
        columnAAnswerType = obj.getString("columnAAnswerType");
      }
      if (!obj.isNull("columnAIsOptional")) {
        if (obj.getString("columnAIsOptional").equalsIgnoreCase("1")) {
          this.columnAOptional = true;
        } else {
          this.columnAOptional = false;
        }
      }
      if (!obj.isNull("columnBIsOptional")) {
        if (obj.getString("columnBIsOptional").equalsIgnoreCase("1")) {
          this.columnBOptional = true;
        } else {
          this.columnBOptional = false;
        }
      }
      if (!obj.isNull("inputFilters")) {
        // inputFilters must be a JSON object with optional arrays under "a" and "b". getJSONObject
        // throws if it holds any other type.
        JSONObject inputsFilters = obj.getJSONObject("inputFilters");
        if (!inputsFilters.isNull("a")) {
          JSONArray inputs = inputsFilters.getJSONArray("a");
          if (inputs != null) {
            if (inputs.length() > 0) {
              int lenInputFiltersA = inputs.length();
              // The list is created only when the array has entries. With no filters or an empty
              // array it stays null, so getInputFiltersA and getInputFiltersB can return null.
              if (this.inputFiltersA == null) {
                this.inputFiltersA = new ArrayList<InputFilter>();
              }
              for (int index = 0; index < lenInputFiltersA; index++) {
                InputFilter inputFilter = parseInputFilter(inputs.getJSONObject(index));
                // A filter missing a required key is skipped instead of failing the whole
                // question.
                if (inputFilter != null) {
                  this.inputFiltersA.add(inputFilter);
                }
              }
            }
          }
        }
        if (!inputsFilters.isNull("b")) {
          JSONArray inputs = inputsFilters.getJSONArray("b");
          if (inputs != null) {
            if (inputs.length() > 0) {
              int lenInputFiltersB = inputs.length();
              if (this.inputFiltersB == null) {
                this.inputFiltersB = new ArrayList<InputFilter>();
              }
              for (int index = 0; index < lenInputFiltersB; index++) {
                InputFilter inputFilter = parseInputFilter(inputs.getJSONObject(index));
                if (inputFilter != null) {
                  this.inputFiltersB.add(inputFilter);
                }
              }
            }
          }
        }
      }
    } catch (JSONException e) {
      Logger.error(getClass().getName(), "Error to load question from forms");
      }
  }

  /**
   * Cast Json object component to
   * programmable object.
   *
   * @param inputsFiltersJson
   * Json component.
   * @return An input filter.
   */
  private InputFilter parseInputFilter(JSONObject inputsFiltersJson) {
    // Returns null when any required key is absent or null. Hint is not read. If a getter throws,
    // the error is logged and null is returned too.
    if (inputsFiltersJson == null) {
      return null;
    }
    InputFilter inputFilter = null;
    try {
      inputFilter = new InputFilter();
      if (!inputsFiltersJson.isNull("entity")) {
        inputFilter.setEntity(inputsFiltersJson.getString("entity"));
      } else {
        return null;
      }

      if (!inputsFiltersJson.isNull("label")) {
        inputFilter.setLabel(inputsFiltersJson.getString("label"));
      } else {
        return null;
      }

      if (!inputsFiltersJson.isNull("valueType")) {
        inputFilter.setValueType(inputsFiltersJson.getString("valueType"));
      } else {
        return null;
      }

      if (!inputsFiltersJson.isNull("zfEntityExtraFieldConfigId")) {
        inputFilter.setExtraFieldConfigId(inputsFiltersJson.getString("zfEntityExtraFieldConfigId"));
      } else {
        return null;
      }

      if (!inputsFiltersJson.isNull("errorMessage")) {
        inputFilter.setErrorMessage(inputsFiltersJson.getString("errorMessage"));
      } else {
        return null;
      }

      if (!inputsFiltersJson.isNull("operator")) {
        inputFilter.setOperator(inputsFiltersJson.getString("operator"));
      } else {
        return null;
      }

      if (!inputsFiltersJson.isNull("stopOnError")) {
        // getBoolean accepts a JSON boolean or the strings "true" and "false" in any case. Any
        // other value throws.
        inputFilter.setStopOnError(inputsFiltersJson.getBoolean("stopOnError"));
      } else {
        return null;
      }
    } catch (Exception e) {
      Logger.error(this.getClass().getSimpleName(), "Error to load input filter object!");
      return null;
    }
    return inputFilter;
  }
  /**
   * Get quiz question id.
   *
   * @return Quiz question id.
   */
  public final long getQuizQuestionId() {
    return quizQuestionId;
  }
  /**
   * Get status of the question.
   *
   * @return The status of the question.
   */
  public final String getStatus() {
    return status;
  }
  /**
   * Whether the question uses multiple rows.
   *
   * @return True if multiple rows are used.
   */
  public final boolean isMultipleRows() {
    return multipleRows;
  }
  /**
   * Whether column B has an answer type.
   *
   * @return True if a non-empty column B answer type was given.
   */
  public final boolean hasColumnBAnswerType() {
    return hasColumnB;
  }
  /**
   * The Question text.
   *
   * @return Returns the question text.
   */
  public final String getQuestion() {
    return question;
  }
  /**
   * Column A type.
   *
   * @return Returns the type.
   */
  public final String getColumnAAnswerType() {
    return this.columnAAnswerType;
  }
  /**
   * Set column A type.
   *
   * @param type Column A type.
   */
  public final void setColumnAAnswerType(final String type) {
    this.columnAAnswerType = type;
  }
  /**
   * Column B type.
   *
   * @return Returns the type.
   */
  public final String getColumnBAnswerType() {
    return this.columnBAnswerType;
  }
  /**
   * Set column B type.
   *
   * @param type Column B type.
   */
  public final void setColumnBAnswerType(final String type) {
    this.columnBAnswerType = type;
  }
  /**
   * Column A is optional.
   *
   * @return Is an optional field?
   */
  public final boolean isColumnAOptional() {
    return this.columnAOptional;
  }
  /**
   * Column B is optional.
   *
   * @return Is an optional field?
   */
  public final boolean isColumnBOptional() {
    return this.columnBOptional;
  }
  /**
   * Input filter for Column A.
   *
   * @return Returns the input filter for column A.
   */
  public final List<InputFilter> getInputFiltersA() {
    return inputFiltersA;
  }
  /**
   * Input filter for Column B.
   *
   * @return Returns the input filter for column B.
   */
  public final List<InputFilter> getInputFiltersB() {
    return inputFiltersB;
  }
}
