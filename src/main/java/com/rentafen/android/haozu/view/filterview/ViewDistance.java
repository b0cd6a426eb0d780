/*
 * Fills a one-column TextAdapter list with the labels and preselects the row whose distance equals
 * the one stored in the FilterViewModel that ModelManager returns for navType. A tap then updates
 * showText, writes the distance into that model and reports both values to the listener. show and
 * hide do nothing, so opening and closing the panel through ExpandTabView leaves its state
 * unchanged.
 */
package com.rentafen.android.haozu.view.filterview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.FilterViewModel;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.view.adapter.TextAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Single-column distance filter of the nearby search. distances[i] (km, as the search sends it)
 * is labelled items[i]; a tap writes it into the FilterViewModel of the key.
 */
public class ViewDistance extends RelativeLayout implements FilterViewBaseAction {

    public static interface OnSelectListener {
        public void getValue(String distance, String showText);
    }

    /**
     * DISTANCES and LABELS are parallel by index and must keep the same length.
     */
    private static final String[] DISTANCES = { "0.5", "1", "2", "3" };
    private static final String[] LABELS = { "500米", "1公里", "2公里", "3公里" };

    /**
     * A growable copy of the labels; the list that Arrays.asList returns is fixed-size.
     */
    private final ArrayList<String> items = new ArrayList<String>(Arrays.asList(LABELS));
    private FilterViewModel filterViewModel;
    /**
     * The tab title used when the stored distance matches no entry.
     */
    private String showText = "距离";
    private OnSelectListener onSelectListener;

    public ViewDistance(Context context, String navType) {
        super(context);
        filterViewModel = ModelManager.getFilterViewModel(navType);
        LayoutInflater.from(context).inflate(R.layout.view_distance, this, true);
        setBackgroundColor(context.getResources().getColor(R.color.white));
        ListView listView = (ListView) findViewById(R.id.listView);

        // indexOf gives -1 for a null or unknown value. Example: a stored "5" gives -1 and the
        // title stays "距离".
        int defPosition = Arrays.asList(DISTANCES).indexOf(filterViewModel.getDistance());
        if (defPosition >= 0) {
            showText = LABELS[defPosition];
        }
        // Selected rows get a white background; other rows use the choose_plate_item_selector
        // drawable.
        TextAdapter adapter = new TextAdapter(context, items, R.color.white, R.drawable.choose_plate_item_selector);
        adapter.setTextSize(17);
        // No notify is needed because the adapter is not yet attached; -1 leaves no row
        // highlighted.
        adapter.setSelectedPositionNoNotify(defPosition);
        adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Guards against a position with no matching distance.
                if (position < DISTANCES.length) {
                    showText = LABELS[position];
                    filterViewModel.setDistance(DISTANCES[position]);
                    if (onSelectListener != null) {
                        onSelectListener.getValue(DISTANCES[position], showText);
                    }
                }
            }
        });
        listView.setAdapter(adapter);
    }

    public String getShowText() {
        return showText;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * Present only to satisfy FilterViewBaseAction; opening the panel needs no work here.
     */
    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }
}
