/*
 * Lets the user mark a publishing privacy choice as public (1) or private (0) and returns it to
 * the caller as the int extra "mobilepub". onCreate inflates the layout, binds the two check
 * images, marks the incoming choice and then wires the click handlers. Picking either row writes
 * the extra into the launch intent, returns it with RESULT_OK and finishes. The back button and
 * system back finish without setting a result. Visibility of the screen is logged on each resume
 * and pause.
 */
package com.rentafen.android.haozu.activity.publishingHouse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.override.BaseActivity;
import com.rentafen.android.haozu.util.ActionLogUtil;

/**
 * 隐私权限设置
 * 
 */
public class HousePrivacyAcitvity extends BaseActivity {
    
    /**
     * Check mark for the public option (1); changeSelcetIndex keeps exactly one of this and
     * privacyCloseImg visible.
     */
    private ImageView privacyOpenImg;
    private ImageView privacyCloseImg;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_house_privacy);
        
        // Views are bound first because initValue and initListener both dereference them.
        findViewsById();
        initValue();
        initListener();
    }
    
    private void findViewsById() {
        privacyOpenImg = (ImageView) findViewById(R.id.house_privacy_open_img);
        privacyCloseImg = (ImageView) findViewById(R.id.house_privacy_close_img);
    }
    
    private void initValue() {
        Intent intent = getIntent();
        // With no extra, or with any value other than 0 or 1 (including the default -1), neither
        // image changes and the layout's own initial visibility stands.
        if (intent.hasExtra("mobilepub")) {
            int mobilepub = intent.getIntExtra("mobilepub", -1);
            if (mobilepub == 0) {
                changeSelcetIndex(false);
            } else if (mobilepub == 1) {
                changeSelcetIndex(true);
            }
        }
    }
    
    private void initListener() {
        findViewById(R.id.house_privacy_back_button).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Return is logged here and not in onBackPressed, so the hardware back key leaves
                // no return event.
                ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_SECLECT_PRIVATE_RETURN);
                onBackPressed();
            }
        });
        findViewById(R.id.house_privacy_open_layout).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Updates the check mark only for the moment before finish; the caller acts on the
                // returned extra.
                changeSelcetIndex(true);
                ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_SECLECT_PRIVATE_SECLECT_PUBLIC);
                // The launch intent is reused as the result, so extras it already carried return
                // too, with "mobilepub" overwritten to 1.
                Intent intent = getIntent();
                intent.putExtra("mobilepub", 1);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        findViewById(R.id.house_privacy_close_layout).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                changeSelcetIndex(false);
                ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_SECLECT_PRIVATE_SECLECT_PRIVATE);
                // Same reuse of the launch intent as the public row, with "mobilepub" set to 0.
                Intent intent = getIntent();
                intent.putExtra("mobilepub", 0);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
    
    /**
     * Finishes without setResult, so the caller receives RESULT_CANCELED and no "mobilepub" value.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
    
    /**
     * true shows the public check and hides the private one; false does the reverse, so exactly
     * one is ever visible after a call.
     */
    private void changeSelcetIndex(boolean isOpen) {
        if (isOpen) {
            privacyOpenImg.setVisibility(ImageView.VISIBLE);
            privacyCloseImg.setVisibility(ImageView.GONE);
        } else {
            privacyOpenImg.setVisibility(ImageView.GONE);
            privacyCloseImg.setVisibility(ImageView.VISIBLE);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        ActionLogUtil.setActionEvent_ot(ActionMap.UA_PUBLISH_SECLECT_PRIVATE_ONVIEW);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        ActionLogUtil.setActionEvent_dt(ActionMap.UA_PUBLISH_SECLECT_PRIVATE_OFFVIEW);
    }
}
