package com.rentafen.android.haozu.override;

import android.app.Activity;

/**
 * Base of the app's screens. It adds no content, so that subclasses can still ask for window
 * features after super.onCreate and keep their own access on the lifecycle methods.
 */
public class BaseActivity extends Activity {
}
