package com.renriro.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.renriro.R;
import com.renriro.app.ZmActivity;
import com.renriro.general.ImageStorage;
import com.brarinix.zoemob.api.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/****************************************************************************************************
 * SignatureActivity
 * The user signs on the pad. Saving writes a PNG to the storage folder named by the extras "path"
 * and "companyId" and returns RESULT_FIRST_USER with "s3Key" (the given key plus the file name) and
 * "path" (the PNG); saving a cleared pad returns the given key with an empty path, so the caller
 * drops the signature. Back returns RESULT_CANCELED.
 */
public class SignatureActivity extends ZmActivity {
    private SignaturePad signaturePad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        setTitle(R.string.signature_title);

        signaturePad = findViewById(R.id.signaturePad);

        findViewById(R.id.btnClearSignature).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                signaturePad.clear();
            }
        });

        findViewById(R.id.btnSaveSignature).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                save();
            }
        });
    }

    private void save() {
        Intent intent = getIntent();
        String s3Key = intent.getStringExtra("s3Key");
        String path = "";

        if (!signaturePad.isEmpty()) {
            File file;
            try {
                file = File.createTempFile("SIG_", ".png", new File(ImageStorage.getStoragePath(intent.getStringExtra("path"), intent.getStringExtra("companyId"), this)));
                try (FileOutputStream out = new FileOutputStream(file)) {
                    signaturePad.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            } catch (IOException e) {
                Logger.logException(e);
                Toast.makeText(this, getString(R.string.signature_save_error), Toast.LENGTH_LONG).show();
                return;
            }

            // A key that already names a signature (a new one over a returned key) stays as it is,
            // so the caller replaces the earlier record.
            if (s3Key != null && !s3Key.endsWith(".png")) {
                s3Key = s3Key + "/" + file.getName();
            }

            path = file.getAbsolutePath();
        }

        Intent data = new Intent();
        data.putExtra("s3Key", s3Key);
        data.putExtra("path", path);
        setResult(RESULT_FIRST_USER, data);
        finish();
    }

    /**
     * Draws the strokes of the finger on a white pad.
     */
    public static class SignaturePad extends View {
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean signed = false;

        public SignaturePad(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(getResources().getDisplayMetrics().density * 3);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    path.lineTo(event.getX(), event.getY());
                    signed = true;
                    break;
                default:
                    return false;
            }

            invalidate();
            return true;
        }

        public boolean isEmpty() {
            return !signed;
        }

        public void clear() {
            path.reset();
            signed = false;
            invalidate();
        }

        public Bitmap getBitmap() {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            return bitmap;
        }
    }
}
