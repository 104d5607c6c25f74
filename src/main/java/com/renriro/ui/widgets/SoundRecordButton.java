/*
 * Each click switches a MediaRecorder on or off. The first tap checks the microphone permission,
 * creates a uniquely named .m4a file and starts recording. The second tap stops it and saves a
 * FileRecord with status "w" for that file. Call the four setters before the first tap: they
 * supply the folder, the file name prefix, the record's form id and the first part of its S3 key.
 * A non-null recorder means a recording is running, and s3Key remembers the last saved record so
 * the next successful recording can delete it. When a step fails, discardRecording releases the
 * recorder and deletes the partial file.
 */
package com.renriro.ui.widgets;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.renriro.R;
import com.brarinix.zoemob.api.db.FileRecord;
import com.brarinix.zoemob.api.media.MediaStore;
import com.brarinix.zoemob.api.media.MediaStoreFactory;
import com.brarinix.zoemob.api.permissions.PermissionUtils;
import com.brarinix.zoemob.api.util.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Records an audio answer: a tap starts recording into the base path (under the app's files
 * folder), the next tap stops it and stores its media record under the file key and the quiz id.
 * A new recording replaces the earlier one, file and record. getFilePath is the answer.
 */
public class SoundRecordButton extends AppCompatButton implements View.OnClickListener {
    private String basePath;
    private long quizId;
    private String deviceId;
    private String fileKey;

    /**
     * This is non-null exactly while recording, and onClick chooses start or stop from it.
     */
    private MediaRecorder recorder = null;
    /**
     * This holds the file only between start and a successful stop; after that, filePath keeps the
     * saved path.
     */
    private File recordingFile = null;
    private String filePath = null;
    /**
     * Key of the last saved record, used to find and remove that record on the next save.
     */
    private String s3Key = null;
    private Drawable defaultBackground;

    public SoundRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The original background is kept so setRequiredHighlight(false) can restore it after a
        // plain colour replaced it.
        defaultBackground = getBackground();
        setText(R.string.audio_record);
        setOnClickListener(this);
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public void setQuizId(long quizId) {
        this.quizId = quizId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public boolean hasRecording() {
        return filePath != null;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setRequiredHighlight(boolean required) {
        if (required) {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.audio_required_bg));
        } else {
            setBackground(defaultBackground);
        }
    }

    @Override
    public void onClick(View view) {
        if (recorder == null) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    private void startRecording() {
        // Without the permission, it requests it only when hosted by an Activity and then returns.
        // Nothing here starts recording after a grant, so the user must tap again.
        if (!PermissionUtils.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
            if (getContext() instanceof Activity) {
                PermissionUtils.requestActivityPermissions((Activity) getContext(),
                        new String[] { Manifest.permission.RECORD_AUDIO });
            }

            Toast.makeText(getContext(), getContext().getString(R.string.need_permissions), Toast.LENGTH_LONG).show();
            return;
        }

        File folder = new File(getContext().getExternalFilesDir(null), basePath);
        // The result of mkdirs is ignored; if the folder is missing, createTempFile throws an
        // IOException, which is handled below.
        folder.mkdirs();

        try {
            // createTempFile puts a generated number between the prefix and ".m4a", so repeated
            // recordings in the same folder get distinct names.
            recordingFile = File.createTempFile("AUD_" + deviceId + "_", ".m4a", folder);

            // MediaRecorder needs this order: source, format, encoder, output file, prepare,
            // start. Setting them out of order throws IllegalStateException, which the catch
            // handles.
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordingFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Logger.logException(e);
            discardRecording();
            Toast.makeText(getContext(), getContext().getString(R.string.audio_record_error), Toast.LENGTH_LONG).show();
            return;
        }

        setText(R.string.audio_stop);
    }

    private void stopRecording() {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any audio came in: nothing was recorded.
            Logger.logException(e);
            discardRecording();
            // The label goes back to recorded when an earlier recording is still held, because
            // filePath is not touched on this path.
            setText(hasRecording() ? R.string.audio_recorded : R.string.audio_record);
            return;
        }

        // Releasing frees the microphone. Setting recorder to null makes the next tap start a new
        // recording.
        recorder.release();
        recorder = null;

        MediaStore mediaStore = MediaStoreFactory.getInstance(getContext());

        // The earlier recording of this button goes, file and record.
        if (s3Key != null) {
            // The earlier recording is removed only after the new one has stopped cleanly, so a
            // failed attempt keeps the earlier answer.
            FileRecord previous = mediaStore.findByS3Key(s3Key);
            if (previous != null) {
                new File(previous.getPath()).delete();
                mediaStore.remove(previous.getId());
            }
        }

        // For example, file key "audio" and file "AUD_x_1.m4a" give the key "audio/AUD_x_1.m4a".
        s3Key = fileKey + "/" + recordingFile.getName();
        filePath = recordingFile.getAbsolutePath();
        // Clearing this stops a later discardRecording from deleting the saved file.
        recordingFile = null;

        FileRecord record = new FileRecord();
        record.setStatus("w");
        record.setPath(filePath);
        record.setFormId(quizId);
        record.setS3Key(s3Key);
        record.setType(FileRecord.TYPE_AUDIO);
        mediaStore.save(record);

        setText(R.string.audio_recorded);
        // Once an answer exists, the required highlight is removed.
        setRequiredHighlight(false);
    }

    private void discardRecording() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }

        if (recordingFile != null) {
            recordingFile.delete();
            recordingFile = null;
        }
    }

    /**
     * A recording still running when the screen goes is dropped.
     */
    @Override
    protected void onDetachedFromWindow() {
        // Only a running recording is dropped; a finished one stays, because recordingFile was
        // cleared when it was saved.
        if (recorder != null) {
            discardRecording();
        }

        super.onDetachedFromWindow();
    }
}
