/*
 * Lists rent price ranges for the map filter as tappable text rows and marks the selected one with
 * a tick. initValue turns each Price's lower and upper bounds into a label through
 * PriceTransformer and selects position 0 without redrawing. A row tap reads the position stored
 * in the view's tag, updates the selection, redraws the list and then calls any registered
 * OnItemClickListener. Selection is matched by label text, so after setmListData initValue must
 * run again to rebuild the labels.
 */
package com.rentafen.android.haozu.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.entity.Price;
import com.rentafen.android.haozu.util.PriceTransformer;

import java.util.ArrayList;
import java.util.List;

public class MapRentFilterAdapter extends ArrayAdapter<Price> {

    /**
     * Display labels, one for each entry of mListData and in the same order; getView and the
     * selection methods index into this list.
     */
    private ArrayList<String> items = new ArrayList<String>();

    /**
     * Starts at -1, but the constructor sets it to 0 through initValue.
     */
    private int selectedPos = -1;

    /**
     * getView ticks any row whose full label equals this text, so two equal labels would both show
     * the tick.
     */
    private String selectedText = "";

    private Context mContext;

    private List<Price> mListData;

    /**
     * Fallback labels read only when mListData is null.
     */
    private String[] mArrayData;

    private Drawable selectedDrawble;

    private View.OnClickListener onClickListener;

    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        public void onItemClick(View view, int pos);
    }

    /**
     * data must not be null, because initValue walks it right away.
     */
    public MapRentFilterAdapter(Context context, List<Price> data) {
        super(context, R.string.no_data, data);
        mContext = context;
        mListData = data;

        selectedDrawble = mContext.getResources().getDrawable(R.drawable.icon_tick);

        initValue();
        initListener();

    }

    public void initValue() {

        int defPosition = 0;

        // Clearing first keeps repeated calls from appending a second copy of every label.
        if (items.size() > 0) {
            items.clear();
        }

        String text = "";
        for (int i = 0; i < mListData.size(); i++) {
            Price item = mListData.get(i);

            text = PriceTransformer.Price(item.getLower(), item.getUpper());

            items.add(text);

        }

        // Position 0 is the default; no redraw is asked for since the constructor runs before the
        // list is shown.
        setSelectedPositionNoNotify(defPosition);
    }

    private void initListener() {

        onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The tag holds the position that getView last bound to this recycled view.
                selectedPos = (Integer) view.getTag();

                // Selection is updated and the list redrawn before the listener hears of the
                // click.
                setSelectedPosition(selectedPos);

                if (mOnItemClickListener != null) {

                    mOnItemClickListener.onItemClick(view, selectedPos);
                }
            }
        };
    }

    public void setSelectedPosition(int pos) {
        // Positions outside the label range leave the selection unchanged and trigger no redraw.
        if (mListData != null && pos < items.size()) {
            selectedPos = pos;
            selectedText = items.get(pos);
            notifyDataSetChanged();
        } else if (mArrayData != null && pos < mArrayData.length) {
            selectedPos = pos;
            selectedText = mArrayData[pos];
            notifyDataSetChanged();
        }
    }

    public void setSelectedPositionNoNotify(int pos) {
        // Unlike setSelectedPosition, the index is stored even when it is out of range; only the
        // text update is skipped.
        selectedPos = pos;
        if (mListData != null && pos < items.size()) {
            selectedText = items.get(pos);
        } else if (mArrayData != null && pos < mArrayData.length) {
            selectedText = mArrayData[pos];
        }
    }

    public int getSelectedPosition() {
        // The array is checked first here, while the setters check mListData first; an
        // out-of-range index gives -1.
        if (mArrayData != null && selectedPos < mArrayData.length) {
            return selectedPos;
        } else if (mListData != null && selectedPos < items.size()) {
            return selectedPos;
        }
        return -1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = null;

        if (convertView == null) {
            view = (TextView) LayoutInflater.from(mContext).inflate(
                    R.layout.choose_map_rent_filter_item, parent, false);
        } else {
            view = (TextView) convertView;
        }
        // The position is saved on the view so the shared click listener can tell which row was
        // tapped.
        view.setTag(position);

        String label = "";

        if (mListData != null) {
            if (position < items.size()) {
                label = items.get(position);
            }
        } else if (mArrayData != null && position < mArrayData.length) {
            label = mArrayData[position];
        }

        // Any label containing 不限 is shown as just 不限, but the tick test below still compares the
        // full label.
        if (label.contains("不限")) {
            view.setText("不限");
        } else {
            view.setText(label);
        }
        if (selectedText != null && selectedText.equals(label)) {
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, selectedDrawble, null);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        // setPadding takes raw pixels, so these 25s are not scaled by screen density.
        view.setPadding(25, 0, 25, 0);

        // One listener is shared by all rows; it tells rows apart only by their tags.
        view.setOnClickListener(onClickListener);

        return view;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.mOnItemClickListener = l;
    }

    /**
     * Only the reference changes; labels and selection keep the old values until initValue is
     * called.
     */
    public void setmListData(List<Price> mListData) {
        this.mListData = mListData;
    }

}
