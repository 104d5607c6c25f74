package com.renriro.ui.activities.scan;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * zxing's scanner screen held in landscape (see the manifest); used for barcodes.
 */
public class CaptureLandscapeActivity extends CaptureActivity {
}
