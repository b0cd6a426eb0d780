package com.rentafen.android.haozu.shadows;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Lets the framework's ActivityGroup start its children under Robolectric. */
@Implements(ActivityGroup.class)
public class ShadowActivityGroupRunning extends ShadowActivity {
}
