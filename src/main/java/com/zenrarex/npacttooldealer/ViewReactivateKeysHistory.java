package com.zenrarex.npacttooldealer;

import android.app.Activity;

public class ViewReactivateKeysHistory extends Activity {
}
