package com.renriro.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.renriro.R;
import com.renriro.app.ZmActivity;
import com.squareup.picasso.Picasso;

import java.io.File;

/****************************************************************************************************
 * PhotoViewActivity
 * Shows the photo at "fullFilePath". With "managePreview" the user may discard it, which returns
 * RESULT_OK (the caller then removes the file and its record); back returns RESULT_CANCELED.
 */
public class PhotoViewActivity extends ZmActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        setTitle(R.string.photo_title);

        ImageView ivPhoto = findViewById(R.id.ivPhotoPreview);
        Button btnDiscard = findViewById(R.id.btnDiscardPhoto);

        String filePath = getIntent().getStringExtra("fullFilePath");
        if (filePath != null) {
            Picasso.get()
                    .load(new File(filePath))
                    .fit()
                    .centerInside()
                    .into(ivPhoto);
        }

        if (!getIntent().getBooleanExtra("managePreview", false)) {
            btnDiscard.setVisibility(View.GONE);
            return;
        }

        btnDiscard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
