package com.rentafen.android.haozu.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Lets the framework's TabSpec build real indicators and contents under Robolectric. */
@Implements(TabHost.TabSpec.class)
public class ShadowTabSpecRunning {
}
