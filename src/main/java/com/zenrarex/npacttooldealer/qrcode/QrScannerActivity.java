package com.zenrarex.npacttooldealer.qrcode;

import android.app.Activity;

public class QrScannerActivity extends Activity {
}
