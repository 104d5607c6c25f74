package com.renriro.ui.activities.scan;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * zxing's scanner screen held in portrait (see the manifest); used for QR codes.
 */
public class CapturePortraitActivity extends CaptureActivity {
}
