/*
 * Interprets a stored form definition payload, a JSON array of column definitions, in two ways.
 * getColumnDefinitions turns each array element into a FormQuestion, and getRequiredPermissions
 * walks the same elements and collects the Android permissions their answer types need. Schemas
 * sort by the sort key inherited from BaseRecord. Parse errors are logged rather than thrown, and
 * the result then holds only what parsed.
 */
package com.brarinix.zoemob.api.db;

import android.Manifest;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brarinix.zoemob.api.form.model.FormQuestion;
import com.brarinix.zoemob.api.util.Logger;

public final class FormSchema extends BaseRecord implements Comparable {

    @Override
    public final int compareTo(@NonNull Object o) {
        // The cast makes comparison with any other type throw ClassCastException; the order
        // follows the sort keys' own compareTo.
        FormSchema formSchema = (FormSchema) o;
        return getSortKey().compareTo(formSchema.getSortKey());
    }

    public final List<FormQuestion> getColumnDefinitions() {
        List<FormQuestion> formQuestions = new ArrayList<>();

        // An empty or null payload gives an empty list without any parsing.
        if (TextUtils.isEmpty(getPayload())) {
            return formQuestions;
        }

        try {
            JSONArray formsArray = new JSONArray(getPayload());
            for (int i = 0; i < formsArray.length(); i++) {
                JSONObject jsonObject = formsArray.getJSONObject(i);
                // If any element fails to parse, the loop stops there and the questions built so
                // far are returned.
                formQuestions.add(new FormQuestion(jsonObject));
            }
        } catch (JSONException e) {
            Logger.error(this.getClass().getSimpleName(), "Error to load jsonArray from payload!");
        }

        return formQuestions;
    }

    public final String[] getRequiredPermissions() {
        // LinkedHashSet drops duplicates while keeping first-added order, so two picture columns
        // still yield a single CAMERA entry.
        LinkedHashSet<String> permissions = new LinkedHashSet<>();
        JSONArray formsArray;

        formsArray = new JSONArray();

        try {
            // If the payload does not parse, the empty array set just above stays in place, and
            // the result is an empty array.
            formsArray = new JSONArray(getPayload());
        } catch (JSONException e) {
            Logger.error(this.getClass().getSimpleName(), "Error to load jsonArray from payload!");
        }

        for (int i = 0; i < formsArray.length(); i++) {
            try {
                JSONObject formDefinition = formsArray.getJSONObject(i);
                // Only elements with status "a", in any case, count; an element without a status
                // field throws, is logged and skipped, and the loop moves on.
                if (formDefinition.getString("status").equalsIgnoreCase("a")) {
                    if (formDefinition.has("columnAAnswerType")) {
                        // Both answer-type fields can contribute: picture in A and audio in B give
                        // CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, then
                        // RECORD_AUDIO, because audio's storage entries are already present.
                        addPermissionsFor(permissions, formDefinition.getString("columnAAnswerType"));
                    }
                    if (formDefinition.has("columnBAnswerType")) {
                        addPermissionsFor(permissions, formDefinition.getString("columnBAnswerType"));
                    }
                }
            } catch (JSONException e) {
                Logger.error(this.getClass().getSimpleName(), "Error to load info from JSONArray!");
            }

        }

        return permissions.toArray(new String[0]);
    }

    /**
     * One answer type can match several checks: picture, barcode and qrcode need camera and
     * storage, audio needs recording and storage, and signature needs storage only; unknown types
     * add nothing.
     */
    private void addPermissionsFor(LinkedHashSet<String> permissions, String answerType) {
        if (isImageType(answerType)) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (needsStorage(answerType)) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (isAudioType(answerType)) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
    }

    private static boolean isAudioType(String answerType) {
        return !TextUtils.isEmpty(answerType) && answerType.equalsIgnoreCase("audio");
    }

    private static boolean isImageType(String answerType) {
        return !TextUtils.isEmpty(answerType) &&
                (answerType.equalsIgnoreCase("picture") ||
                        answerType.equalsIgnoreCase("barcode") ||
                        answerType.equalsIgnoreCase("qrcode"));
    }

    private static boolean needsStorage(String answerType) {
        return !TextUtils.isEmpty(answerType) &&
                (answerType.equalsIgnoreCase("picture") ||
                        answerType.equalsIgnoreCase("audio") ||
                        answerType.equalsIgnoreCase("barcode") ||
                        answerType.equalsIgnoreCase("qrcode") ||
                        answerType.equalsIgnoreCase("signature"));
    }

}
