/*
 * Panel of three radio groups for source, rent type and room count that edits the filter held by a
 * FilterViewModel looked up by key. Construction inflates the layout, places the OK button and
 * copies the model's values into the buttons, and only then attaches listeners. Each group
 * listener parses the checked button's tag into a pending int field. The model is written only
 * when OK is clicked, which also rebuilds the summary label and hands it to the select listener.
 * hide() reloads the buttons from the model and drops choices that were never confirmed.
 */
package com.rentafen.android.haozu.view.filterview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.FilterViewModel;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.LogUtil;
import com.rentafen.android.haozu.util.ToolUtil;

public class ViewFilter extends RelativeLayout implements FilterViewBaseAction {
    private Button okButton;

    private FilterViewModel filterViewModel;

    private RadioGroup fromRadioGroup;
    /**
     * Indexed by the from value 0 to 2; setShowText uses this array to fetch the label.
     */
    private RadioButton[] fromRadioButton = new RadioButton[3];

    private RadioGroup rentRadioGroup;
    private RadioButton[] rentRadioButton = new RadioButton[3];

    private RadioGroup roomRadioGroup;
    /**
     * Five buttons for the room values 0, 1, 2, 3 and 6; value 6 sits at index 4.
     */
    private RadioButton[] roomRadioButton = new RadioButton[5];

    /**
     * Pending selections parsed from button tags; they reach filterViewModel only when OK is
     * clicked.
     */
    private int fromType;
    private int rentType;
    private int roomType;

    /**
     * Default label used while all three values are 0; initValue recomputes it from the model
     * during construction.
     */
    private String showText = "更多筛选";

    public String getShowText() {
        return showText;
    }

    /**
     * 数据返回接口
     */
    public interface OnSelectListener {
        void getValue(String value);
    }

    /** 数据返回接口 */
    private OnSelectListener mOnSelectListener;

    public ViewFilter(Context context, String filterViewModelKey) {
        super(context);
        init(context, filterViewModelKey);
    }

    public ViewFilter(Context context, String filterViewModelKey, AttributeSet attrs) {
        super(context, attrs);
        init(context, filterViewModelKey);
    }

    public ViewFilter(Context context, String filterViewModelKey, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, filterViewModelKey);
    }

    private void init(Context context, String filterViewModelKey) {
        // This view reads the model in initValue and writes it back when OK is clicked.
        filterViewModel = ModelManager.getFilterViewModel(filterViewModelKey);
        
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_filter, this, true);

        setBackgroundColor(getResources().getColor(R.color.ajk_page_background));

        okButton = (Button) findViewById(R.id.ok);

        // 找到id相应的ID
        fromRadioGroup = (RadioGroup) findViewById(R.id.filter_from_type);
        fromRadioButton[0] = (RadioButton) fromRadioGroup.findViewById(R.id.from_type0);
        fromRadioButton[1] = (RadioButton) fromRadioGroup.findViewById(R.id.from_type1);
        fromRadioButton[2] = (RadioButton) fromRadioGroup.findViewById(R.id.from_type2);

        rentRadioGroup = (RadioGroup) findViewById(R.id.filter_rent_type);
        rentRadioButton[0] = (RadioButton) rentRadioGroup.findViewById(R.id.rent_type0);
        rentRadioButton[1] = (RadioButton) rentRadioGroup.findViewById(R.id.rent_type1);
        rentRadioButton[2] = (RadioButton) rentRadioGroup.findViewById(R.id.rent_type2);
        
        roomRadioGroup = (RadioGroup) findViewById(R.id.filter_room_type);
        roomRadioButton[0] = (RadioButton) roomRadioGroup.findViewById(R.id.room_type0);
        roomRadioButton[1] = (RadioButton) roomRadioGroup.findViewById(R.id.room_type1);
        roomRadioButton[2] = (RadioButton) roomRadioGroup.findViewById(R.id.room_type2);
        roomRadioButton[3] = (RadioButton) roomRadioGroup.findViewById(R.id.room_type3);
        roomRadioButton[4] = (RadioButton) roomRadioGroup.findViewById(R.id.room_type6);

        fromRadioGroup.setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(
                okButton.getLayoutParams());
        // The left and right margins are 10dp and the top margin comes from the filter_view_bottom
        // dimension; the new RelativeLayout params keep the button's width and height along with
        // these margins.
        marginParams.setMargins(AppCommonUtil.dip2px(context, 10),
                (int) (getResources().getDimension(R.dimen.filter_view_bottom)),
                AppCommonUtil.dip2px(context, 10), 0);
        // 通过MarginLayoutParams对象实例化一个RelativeLayout.LayoutParams布局对象
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);

        okButton.setLayoutParams(layoutParams);

        // Values are loaded before the listeners are attached, so the setChecked calls made here
        // fire no change events or logging; the same calls in hide() do fire them.
        initValue();

        // 设置监听器
        initListener();
    }

    /**
     * Maps each model string to its int field and checks the matching button. Null means unset and
     * selects value 0. A non-null string outside the listed values leaves both the field and the
     * checked button as they were.
     */
    private void initValue() {
        String type = filterViewModel.getFrom();
        if (type != null) {
            if (type.equals("0")) {
                fromType = 0;
                fromRadioButton[0].setChecked(true);
            } else if (type.equals("1")) {
                fromType = 1;
                fromRadioButton[1].setChecked(true);
            } else if (type.equals("2")) {
                fromType = 2;
                fromRadioButton[2].setChecked(true);
            }
        } else {
            fromType = 0;
            fromRadioButton[0].setChecked(true);
        }

        type = filterViewModel.getRenttype();
        if (type != null) {
            if (type.equals("0")) {
                rentType = 0;
                rentRadioButton[0].setChecked(true);
            } else if (type.equals("1")) {
                rentType = 1;
                rentRadioButton[1].setChecked(true);
            } else if (type.equals("2")) {
                rentType = 2;
                rentRadioButton[2].setChecked(true);
            }
        } else {
            rentType = 0;
            rentRadioButton[0].setChecked(true);
        }

        type = filterViewModel.getRoomnum();
        if (type != null) {
            if (type.equals("0")) {
                roomType = 0;
                roomRadioButton[0].setChecked(true);
            } else if (type.equals("1")) {
                roomType = 1;
                roomRadioButton[1].setChecked(true);
            } else if (type.equals("2")) {
                roomType = 2;
                roomRadioButton[2].setChecked(true);
            } else if (type.equals("3")) {
                roomType = 3;
                roomRadioButton[3].setChecked(true);
            } else if (type.equals("6")) {
                roomType = 6;
                roomRadioButton[4].setChecked(true);
            }
        } else {
            roomRadioButton[0].setChecked(true);
            roomType = 0;
        }

        // Rebuilds the label so getShowText matches the model right after construction or hide().
        setShowText();
    }

    private void initListener() {
        okButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	LogUtil.setEvent(RentafenApp.getInstance().getApplicationContext(), "click_save", "more_filter");
            	// Values are stored as decimal strings, so roomType 6 becomes "6", the same form
            	// initValue parses back.
            	filterViewModel.setFrom("" + fromType);
                filterViewModel.setRoomnum("" + roomType);
                filterViewModel.setRenttype("" + rentType);
                
                // The label is refreshed after saving so the listener receives the text for the
                // confirmed values.
                setShowText();
                if (mOnSelectListener != null) {
                    mOnSelectListener.getValue(showText);
                }
            }
        });

        fromRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            	LogUtil.setEvent(RentafenApp.getInstance().getApplicationContext(), "set_from", "more_filter");
            	try {
            		// The checked button's tag holds its filter value. If the lookup or the parse
            		// throws (no tag, a non-numeric tag, or no view for checkedId), the previous
            		// fromType is kept.
            		fromType = Integer.parseInt(radioGroup.findViewById(checkedId).getTag().toString());
                } catch (Exception e) {
                }

                ToolUtil.log("fromType:" + fromType);
            }
        });

        rentRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            	LogUtil.setEvent(RentafenApp.getInstance().getApplicationContext(), "set_renttype", "more_filter");
            	try {
            		// Uses the same tag parsing as the source group; a failure keeps the old
            		// rentType.
            		rentType = Integer.parseInt(radioGroup.findViewById(checkedId).getTag().toString());
                } catch (Exception e) {
                }

                ToolUtil.log("rentType:" + rentType);
            }
        });

        roomRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            	LogUtil.setEvent(RentafenApp.getInstance().getApplicationContext(), "set_type", "more_filter");
            	try {
            		// Uses the same tag parsing; a failure keeps the old roomType.
            		roomType = Integer.parseInt(radioGroup.findViewById(checkedId).getTag().toString());
                } catch (Exception e) {
                }

                ToolUtil.log("roomType:" + roomType);
            }
        });
    }

    /**
     * Builds the summary from the room, rent and from labels, in that order, with "不限" removed
     * from each. For room label X, rent label 不限 and from label Y, the text grows from "X" to "X"
     * to "X  Y". Indexing expects from and rent values of 0 to 2 and room values of 0 to 3 or 6.
     */
    private void setShowText() {
        if (fromType == 0 && roomType == 0 && rentType == 0) {
            showText = "更多筛选";
        } else {
            // 房型6对应第5个按钮
            int roomIndex;
            if (roomType == 6) {
                roomIndex = 4;
            } else {
                roomIndex = roomType;
            }
            
            showText = roomRadioButton[roomIndex].getText().toString().replace("不限", "");

            String rentTypeText = rentRadioButton[rentType].getText().toString().replace("不限", "");
            // The two-space separator is added only when both sides are non-empty, so an unset
            // part adds no stray spaces.
            if (showText.equals("") || rentTypeText.equals("")) {
                showText = showText + rentTypeText;
            } else {
                showText = showText + "  " + rentTypeText;
            }

            String fromTypeText = fromRadioButton[fromType].getText().toString()
                    .replace("不限", "");
            if (showText.equals("") || fromTypeText.equals("")) {
                showText = showText + fromTypeText;
            } else {
                showText = showText + "  " + fromTypeText;
            }
        }

        ToolUtil.log("fromType:" + showText);
    }

    /**
     * 设置数据返回接口
     *
     * @param onSelectListener
     */
    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    	// Restores the model's values to throw away unconfirmed radio changes; because the
    	// listeners are attached by now, each setChecked here also fires its change listener and
    	// event log.
    	initValue();
    }
}
