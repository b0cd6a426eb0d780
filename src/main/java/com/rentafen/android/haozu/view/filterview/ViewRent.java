/*
 * Shows the price ranges of the current city as a single list and stores the picked range in the
 * FilterViewModel for the given navType. init reads the city's FilterInfo and turns each Price
 * into a label through PriceTransformer. It preselects the entry whose label equals the model's
 * saved price string, then attaches an adapter whose click handler writes the range and notifies
 * the listener. getShowText turns any label containing 不限 into 租金不限.
 */
package com.rentafen.android.haozu.view.filterview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.FilterViewModel;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.FilterInfo;
import com.rentafen.android.haozu.model.entity.Price;
import com.rentafen.android.haozu.util.LogUtil;
import com.rentafen.android.haozu.util.PriceTransformer;
import com.rentafen.android.haozu.view.adapter.TextAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewRent extends RelativeLayout implements FilterViewBaseAction{

    private ArrayList<String> items = new ArrayList<String>();                   
    private List<Price> priceList;
    private TextAdapter adapter;
    private ListView mListView;
    private FilterViewModel filterViewModel;
    /**
     * Label of the selected range; it stays 租金不限 until the saved price string matches a label or
     * an entry is clicked.
     */
    private String showText = "租金不限";

    public ViewRent(Context context, String navType, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
        init(context,  navType);
    }

    public ViewRent(Context context, String navType, AttributeSet attrs) {
        super(context, attrs);
        init(context, navType);
    }

    public ViewRent(Context context, String navType) {
        super(context);
        init(context, navType);
    }

    // price result interface
    public  static  interface  OnSelectListener{
        /**
         * Receives the chosen Price and its label after a click.
         */
        public void getValue(Price price,String showText);
    }


    private OnSelectListener onSelectListener;

    private void init(Context context, String navType){

        //take the FilterViewModel for this key from ModelManager
        filterViewModel = ModelManager.getFilterViewModel(navType);
        String cityId = filterViewModel.getCityId();
        FilterInfo filterInfo = ModelManager.getSearchFilterModel().getFilterInfo(cityId);

        //get price from the filterInfo for filterInfo has many info
        priceList = filterInfo.getPrice();
        // With no price list the view stays empty: nothing is inflated, and mListView and adapter
        // stay null.
        if (priceList == null) 
            return;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_rent, this, true);
        setBackgroundColor(context.getResources().getColor(R.color.white));
        mListView = (ListView)findViewById(R.id.listView);

        String defPriceStr = filterViewModel.getPriceStr();
        int defPosition = 0;
        // The loop runs through every entry, so if several labels equal the saved string, the last
        // one is preselected.
        for (int i = 0; i < priceList.size(); i++) {
            Price priceItem = priceList.get(i);
            String priceLabel = PriceTransformer.Price(priceItem.getLower(),priceItem.getUpper());
            if(defPriceStr != null && defPriceStr.equals(priceLabel)) {
                defPosition = i;
                showText = priceLabel;
            }
            items.add(priceLabel);
        }

        adapter = new TextAdapter(context, items, R.color.white, R.drawable.choose_plate_item_selector);
        adapter.setTextSize(17);
        adapter.setSelectedPositionNoNotify(defPosition);
        adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                // Clicks do nothing until a listener is set, and the index must fit both priceList
                // and items, which are built in parallel.
                if( priceList!=null && onSelectListener!=null 
                        && position < priceList.size() && position < items.size()) {
                    // Index 0 is treated as the no-limit entry and is always labelled 租金不限,
                    // whatever its generated label; both branches log the same event.
                    if(position != 0) {
                        
                        LogUtil.setEvent(RentafenApp.getInstance().getApplicationContext(), "set_price", "money_filter");
                        showText = items.get(position);
                    }else {
                        LogUtil.setEvent(RentafenApp.getInstance().getApplicationContext(), "set_price", "money_filter");
                        showText = "租金不限";
                    }
                    // The model gets the raw lower and upper bounds of the entry, not its label.
                    filterViewModel.setPrice(priceList.get(position).getLower(),priceList.get(position).getUpper());
                    onSelectListener.getValue(priceList.get(position),showText);
                }               
            }
        });

        mListView.setAdapter(adapter);
    }
    public String getShowText() {
        // Any label containing 不限 is reported as 租金不限, while other labels pass through unchanged.
        if(showText.contains("不限")){
            return "租金不限";
        }else{
            return showText;
        }
        
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * Both FilterViewBaseAction callbacks do nothing for this view.
     */
    @Override
    public void show() {
        
    }
    @Override
    public void hide() {

    }
}
