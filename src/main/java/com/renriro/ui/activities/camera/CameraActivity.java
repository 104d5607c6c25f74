package com.renriro.ui.activities.camera;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.renriro.R;
import com.renriro.app.ZmActivity;
import com.brarinix.zoemob.api.util.Logger;

import java.io.File;
import java.io.IOException;

/****************************************************************************************************
 * CameraActivity
 * Takes one picture through the device's camera app (ACTION_IMAGE_CAPTURE), which writes it to a
 * new file in the folder given as "filePath". Returns RESULT_OK with "s3Key" (the given key plus
 * the file name) and "fullFilePath"; no picture returns RESULT_CANCELED.
 */
public class CameraActivity extends ZmActivity {
    public static final String FILE_PROVIDER_AUTHORITY = "com.renriro.fileprovider";
    private static final int REQUEST_IMAGE_CAPTURE = 1;

    private String s3Key;
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        s3Key = intent.getStringExtra("s3Key");

        // The camera app may outlive this screen; the file it writes to is kept across a restart.
        if (savedInstanceState != null) {
            photoFile = new File(savedInstanceState.getString("photoFile"));
            s3Key = savedInstanceState.getString("s3Key");
            return;
        }

        try {
            photoFile = File.createTempFile("IMG_", ".jpg", new File(intent.getStringExtra("filePath")));
        } catch (IOException e) {
            Logger.logException(e);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // A key that already names a picture (a retake of a returned key) stays as it is.
        if (s3Key != null && !s3Key.endsWith(".jpg")) {
            s3Key = s3Key + "/" + photoFile.getName();
        }

        Uri photoUri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, photoFile);

        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            startActivityForResult(capture, REQUEST_IMAGE_CAPTURE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.camera_unavailable), Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoFile", photoFile.getAbsolutePath());
        outState.putString("s3Key", s3Key);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != REQUEST_IMAGE_CAPTURE) {
            return;
        }

        if (resultCode == RESULT_OK && photoFile.length() > 0) {
            Intent result = new Intent();
            result.putExtra("s3Key", s3Key);
            result.putExtra("fullFilePath", photoFile.getAbsolutePath());
            setResult(RESULT_OK, result);
        } else {
            photoFile.delete();
            setResult(RESULT_CANCELED);
        }

        finish();
    }
}
