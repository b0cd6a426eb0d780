/*
 * One shared click listener serves every row and reads the row's position from the tag that
 * getView sets. The selection is stored twice: as a position for getSelectedPosition and as text
 * for highlighting. Highlighting compares text, so every row with the selected label is
 * highlighted, and the highlight follows the label when the list is reordered.
 */
package com.rentafen.android.haozu.view.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rentafen.android.haozu.R;

import java.util.List;

/**
 * Single-choice text list of the filter panels. It reads the caller's list live. The selected
 * row (matched by its label) gets the selected background, the others the normal one. A tap
 * selects the row, then tells the listener. Unless switched off, a label containing "不限" shows
 * as just "不限".
 */
public class TextAdapter extends ArrayAdapter<String> {

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    private Context mContext;
    private List<String> mListData;
    /**
     * -1 means no row has been chosen.
     */
    private int selectedPos = -1;
    /**
     * An empty string, so no row is highlighted before anything is selected, unless a label is
     * itself empty.
     */
    private String selectedText = "";
    private int selectedBackgroundResId;
    private int normalBackgroundResId;
    private float textSize = 15;
    private boolean needChangeNoLimit = true;
    private View.OnClickListener onClickListener;
    private OnItemClickListener mOnItemClickListener;

    public TextAdapter(Context context, List<String> listData, int selectedBackgroundResId, int normalBackgroundResId) {
        super(context, R.string.no_data, listData);
        mContext = context;
        mListData = listData;
        this.selectedBackgroundResId = selectedBackgroundResId;
        this.normalBackgroundResId = normalBackgroundResId;
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag holds the position from the latest getView, so a recycled row reports
                // its current position.
                int position = (Integer) view.getTag();
                // The selection is updated before the listener runs, so the listener already sees
                // the new state.
                setSelectedPosition(position);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, position);
                }
            }
        };
    }

    public void setSelectedPosition(int pos) {
        setSelectedPositionNoNotify(pos);
        notifyDataSetChanged();
    }

    public void setSelectedPositionNoNotify(int pos) {
        selectedPos = pos;
        // An out-of-range pos, such as -1, still changes selectedPos but keeps the old
        // selectedText, so the previous highlight remains.
        if (mListData != null && pos >= 0 && pos < mListData.size()) {
            selectedText = mListData.get(pos);
        }
    }

    /** -1 when the stored position is past the end of the list. */
    public int getSelectedPosition() {
        // A negative selectedPos passes this test and is returned as is, so -1 still comes back as
        // -1.
        if (mListData != null && selectedPos < mListData.size()) {
            return selectedPos;
        }
        return -1;
    }

    public void setTextSize(int size) {
        textSize = size;
    }

    public void setNeedchangeNoLimit(boolean needChangeNoLimit) {
        this.needChangeNoLimit = needChangeNoLimit;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The instanceof test also covers a null convertView.
        TextView view = convertView instanceof TextView ? (TextView) convertView
                : (TextView) LayoutInflater.from(mContext).inflate(R.layout.choose_item, parent, false);
        view.setTag(position);
        // A position past the end of the list renders an empty row instead of throwing.
        String text = position < mListData.size() ? mListData.get(position) : "";
        // Example: the label "x不限" displays as "不限". The shortening applies only to the displayed
        // text.
        view.setText(needChangeNoLimit && text.contains("不限") ? "不限" : text);
        // Always applied in sp: 15 by default, or the value from setTextSize.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // Compares the original label, not the shortened display text, so shortening does not
        // affect the highlight.
        view.setBackgroundResource(selectedText != null && selectedText.equals(text)
                ? selectedBackgroundResId : normalBackgroundResId);
        view.setOnClickListener(onClickListener);
        return view;
    }
}
