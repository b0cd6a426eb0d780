package com.rentafen.android.haozu.shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Lets the framework's TabActivity start its tabs under Robolectric. */
@Implements(TabActivity.class)
public class ShadowTabActivityRunning extends ShadowActivity {
}
