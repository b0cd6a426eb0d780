package com.rentafen.android.haozu.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the framework's TabHost run its own tab switching under Robolectric. */
@Implements(TabHost.class)
public class ShadowTabHostRunning extends ShadowViewGroup {
}
