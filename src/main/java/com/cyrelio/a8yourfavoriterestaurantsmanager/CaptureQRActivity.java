package com.cyrelio.a8yourfavoriterestaurantsmanager;

import com.journeyapps.barcodescanner.CaptureActivity;

/** The capture screen ActivityScanQR's scanner opens: the journeyapps capture activity as it is. */
public class CaptureQRActivity extends CaptureActivity {
}
