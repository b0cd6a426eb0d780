/*
 * Edits a listing's title and description. Both boxes are filled from the "title" and "descrip"
 * extras, and a counter under the title shows how many characters remain out of 25. Save returns
 * the trimmed texts as "title" and "describe" with RESULT_OK. Back and Save both hide the keyboard
 * before finishing, and touches, saves and exits are logged as numbered action events.
 */
package com.rentafen.android.haozu.activity.publishingHouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.override.BaseActivity;
import com.rentafen.android.haozu.util.ActionLogUtil;

public class HouseDescribeAcitvity extends BaseActivity {

    private EditText titleEdit;
    private EditText describeEdit;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_house_describe);

        findViewsById();
        initValue();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a numeric page-view event each time the screen is shown; onPause logs the matching
        // leave event.
        ActionLogUtil.setActionEvent_ot(340001);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActionLogUtil.setActionEvent_dt(340002);
    }

    private void findViewsById() {
        titleEdit = (EditText) findViewById(R.id.house_title_edit);
        describeEdit = (EditText) findViewById(R.id.house_describe_edit);
        titleText = (TextView) findViewById(R.id.house_title_text_num);
    }

    private void initValue() {

        Intent intent = getIntent();
        if (intent.hasExtra("title")) {
            String title = intent.getStringExtra("title");
            // A null title extra is treated as empty, so the counter starts at 25.
            if (title == null) {
                title = "";
            }

            titleEdit.setText(title);
            // The remaining count is 25 minus the title length; a 10-character title shows 15.
            titleText.setText("还可输入" + (25 - title.length()) + "字");
        }

        // The description is only prefilled when the caller supplies a "descrip" extra; otherwise
        // the box keeps its layout default.
        if (intent.hasExtra("descrip")) {
            describeEdit.setText(intent.getStringExtra("descrip"));
        }

    }

    private void initListener() {
        titleEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Logs only on the first press; returning false lets the EditText take focus and
                // place the cursor as usual.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ActionLogUtil.setActionEvent(340003);
                }

                return false;
            }
        });

        describeEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Same pattern as the title box, with its own event number.
                    ActionLogUtil.setActionEvent(340004);
                }

                return false;
            }
        });

        findViewById(R.id.house_describe_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.house_describe_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the save event, then hides the keyboard while the focused view still
                // exists, before the result is built.
                ActionLogUtil.setActionEvent(340005);

                hideSoftInput();

                // The result rides on the launching intent, so its original extras come back
                // alongside the new "title" and "describe" values.
                Intent intent = getIntent();
                intent.putExtra("title", titleEdit.getText().toString().trim());
                intent.putExtra("describe", describeEdit.getText().toString().trim());
                HouseDescribeAcitvity.this.setResult(RESULT_OK, intent);
                finish();
            }
        });

        titleEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputed from the full new text on every change, the same way initValue
                // computes it.
                titleText.setText("还可输入" + (25 - s.length()) + "字");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back logs its event and hides the keyboard but sets no result, so the caller receives
        // RESULT_CANCELED.
        ActionLogUtil.setActionEvent(340006);
        hideSoftInput();
        this.finish();
    }

    /**
     * 隐藏键盘
     */
    public void hideSoftInput() {
        // Uses the window token of whichever view currently has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

}
