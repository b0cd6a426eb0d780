/*
 * Builds a two-column region filter: the left list holds a whole-city entry followed by each
 * region of the current city, and the right list holds the choices for the selected left entry,
 * namely a whole-region row and then that region's blocks. All label lists are built once in init
 * from the city's region list. The right adapter shows the shared childrenItem list, which is
 * refilled in place whenever the left selection changes. A right-column click writes the chosen
 * region or block into the FilterViewModel for the given navType (in map mode it instead reports a
 * zoom level and coordinates), then reports the label to show. updateShowText, getMapType and
 * initSelect restore, replay or reset a selection from the stored left and right positions.
 */
package com.rentafen.android.haozu.view.filterview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.FilterViewModel;
import com.rentafen.android.haozu.model.HaozuConditionOption;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.Block;
import com.rentafen.android.haozu.model.entity.City;
import com.rentafen.android.haozu.model.entity.Region;
import com.rentafen.android.haozu.util.LogUtil;
import com.rentafen.android.haozu.view.adapter.TextAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ViewRegion extends LinearLayout implements FilterViewBaseAction{

    /**
     * Regions of the filter model's city; null when the city id is null, and when it is null or
     * empty the columns get no adapters.
     */
    private java.util.List<Region> areaList;
    private ListView regionListView;               
    private ListView plateListView;                
    /**
     * Set only by the three-argument constructor; when true, right-column clicks report
     * coordinates through getLatLng instead of clearing or setting list-search fields in the
     * model.
     */
    private boolean isMap;
    /**
     * Left column labels: index 0 is the whole-city entry 不限, and index k is the name of areaList
     * element k-1.
     */
    private ArrayList<String> groups = new ArrayList<String>(); 
    /**
     * Backing list of the right adapter; it is cleared and refilled in place rather than replaced,
     * so the adapter must be notified after each change.
     */
    private LinkedList<String> childrenItem = new LinkedList<String>();
    /**
     * Right-column labels per left index: key 0 holds only 区域不限, and key k holds 不限 plus the
     * region name, followed by the block names of areaList element k-1. Example: region A with
     * blocks b1 and b2 gives key 1 = [不限A, b1, b2].
     */
    private SparseArray<LinkedList<String>> children = new SparseArray<LinkedList<String>>();
    private TextAdapter earaListViewAdapter;       
    private TextAdapter plateListViewAdapter;         
    private FilterViewModel filterViewModel;
    
    /**
     * Left index of the current selection, 0 meaning the whole city; set from the model in init
     * and by updateShowText or initSelect, but not by left clicks.
     */
    private int tEaraPosition = 0;                 
    /**
     * Index within childrenItem: 0 is the whole-region row, and j is block j-1 of the selected
     * region.
     */
    private int tBlockPosition = 0;                
    private String showString = "区域不限";

    private OnSelectListener mOnSelectListener;

    // region result interface
    public  static  interface  OnSelectListener{
        /**
         * Receives the label to show after every right-column click.
         */
        public void getValue(String showText);
        /**
         * In map mode, receives zoom 1 for the whole city, 13 for a region or 0 for a block,
         * together with the coordinates.
         */
        public void getLatLng(int zoomLevel,String lat,String lng);
    }

    public ViewRegion(Context context, String navType) {
        super(context);
        init(context, navType);
    }

    public ViewRegion(Context context, String navType, AttributeSet attrs) {
        super(context, attrs);
        init(context, navType);
    }
   
    public ViewRegion(Context context, String navType, boolean ismap) {
        super(context);
        this.isMap = ismap;
        init(context, navType);
    }
    
    /**
     * Selects the left entry whose label equals selArea and refills the right column from it. Then
     * it selects the right row whose label, with 不限 removed, equals the trimmed selBlock, so
     * passing a region name picks its whole-region row (不限A becomes A). Positions and showString
     * change only on a match, and an unknown selArea keeps the previous right column.
     */
    public void updateShowText(String selArea,String selBlock) {
        if(selArea==null || selBlock==null) {
            return;
        }
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).equals(selArea)) {
                earaListViewAdapter.setSelectedPosition(i);
                childrenItem.clear();
                // Keys run from 0 to groups.size()-1 without gaps, so this bound keeps get from
                // returning null.
                if (i < children.size()) {
                    childrenItem.addAll(children.get(i));
                }
                plateListViewAdapter.notifyDataSetChanged();
                tEaraPosition = i;
                break;
            }
        }
        
        for (int i = 0; i < childrenItem.size(); i++) {
            if (childrenItem.get(i).replace("不限", "").equals(selBlock.trim())) {
                plateListViewAdapter.setSelectedPosition(i);
                tBlockPosition = i;
                showString = selBlock.trim();
                break;
            }
        }
        setDefaultSelect();
    }

    /**
     * Loads the region list and inflates the two lists. When regions exist, it builds groups and
     * children, finds the model's saved area and block ids to get the starting positions, then
     * creates both adapters and derives the starting label.
     */
    private void init(Context context, String navType){
        //take the FilterViewModel for this key from ModelManager
        filterViewModel = ModelManager.getFilterViewModel(navType);
        String cityId = filterViewModel.getCityId();
        // from  city model to get  area and block 
        if(cityId != null){
            areaList = HaozuConditionOption.getInstance(context).getCityRegionList(cityId);
        }
        //==view  init ==
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflation happens even without regions, so the list views exist for setDefaultSelect.
        inflater.inflate(R.layout.view_region, this, true);

        //find view 
        regionListView = (ListView)findViewById(R.id.listView);
        plateListView = (ListView)findViewById(R.id.listView2);
        setBackgroundColor(this.getResources().getColor(R.color.white));


        //listView data setting    
        if( areaList!=null && areaList.size()>0 ){
            //第一列表data
            //"不限"  
            groups.add("不限");
            //第二列表data
            //"不限"的第三级  plateList
            LinkedList<String> tItem = new LinkedList<String>();
            tItem.add("区域不限");
            children.put(0, tItem);

            //第二级  others  "不限" and all the region info
            for (int i = 0; i < areaList.size(); i++) {
                Region area = areaList.get(i);
                // Stored as i + 1 because index 0 of groups is the whole-city entry.
                if (area.getId().equals(filterViewModel.getAreaId())) {
                    tEaraPosition = i + 1;
                }
                groups.add("" + area.getName());

                List<Block> blockList = area.getBlocks();
                LinkedList<String> tItem1 = new LinkedList<String>();
                // Runs one step past the block count so that index 0 is the whole-region row and
                // index j maps to block j-1.
                for (int j = 0; j < blockList.size() + 1; j++) {
                    if (j == 0) {
                        tItem1.add("不限" + area.getName());
                    } else {
                        Block block = blockList.get(j - 1);
                        // Records j for a block whose id equals the model's block id; this search
                        // runs over the blocks of every region.
                        if (block.getId().equals(filterViewModel.getBlockId())) {
                            tBlockPosition = j;
                        }
                        tItem1.add(block.getName());
                    }

                }
                children.put(i + 1, tItem1);
            }

            earaListViewAdapter = new TextAdapter(context,groups,R.color.white,R.drawable.choose_plate_item_selector);
            earaListViewAdapter.setTextSize(17);
            // Selection is set without notifying because the adapter is new and is attached on the
            // next line.
            earaListViewAdapter.setSelectedPositionNoNotify(tEaraPosition);
            regionListView.setAdapter(earaListViewAdapter);
            earaListViewAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                    // Copies that entry's labels into the shared right list; the right selection
                    // index is left as it was.
                    if( position < children.size()) {
                        childrenItem.clear();
                        childrenItem.addAll(children.get(position));
                        plateListViewAdapter.notifyDataSetChanged();
                    }
                }
            });

            /*
             * 区域子菜单
             */
            if( tEaraPosition < children.size()) {
                // Fills the right column with the labels of the starting left entry before its
                // adapter is created.
                childrenItem.addAll(children.get(tEaraPosition));
            }

            plateListViewAdapter = new TextAdapter(context,childrenItem,R.color.ajk_color_green,R.drawable.choose_plate_item_selector2);
            plateListViewAdapter.setTextSize(15);
            plateListViewAdapter.setSelectedPositionNoNotify(tBlockPosition);
            plateListView.setAdapter(plateListViewAdapter);
            plateListViewAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int positiona) {
                    if( positiona < childrenItem.size() ) {

                        if(areaList!=null && areaList.size()>0 ) {
                            LogUtil.setEvent(RentafenApp.getInstance().getApplicationContext(), "set_region", "area_filter");
                            // The left column's current selection decides what positiona means: 0
                            // means the whole city, otherwise it refers to region areaPosition - 1.
                            int areaPosition = earaListViewAdapter.getSelectedPosition();
                            // Every valid click resets the map search type to 0 before the
                            // branch-specific fields are written.
                            filterViewModel.setSearchMapType((byte) 0);
                            // Whole city: list mode clears area and block from the model and
                            // searches near the city centre, passing element 1 as latitude and
                            // element 0 as longitude; map mode sends that centre at zoom 1
                            // instead.
                            if( areaPosition == 0 ) {
                                showString="区域不限";
                                City city = ModelManager.getSearchFilterModel().getCityById(filterViewModel.getCityId());
                                if(!isMap) {
                                    filterViewModel.setSearchInListType((byte) 0);
                                    filterViewModel.setBlock(null);
                                    filterViewModel.setArea(null);
                                    filterViewModel.setBlockId("");
                                    filterViewModel.setAreaId("");
                                    if(city != null){
                                        filterViewModel.setNearSearch(city.getGmap_info().getCenter().get(1),city.getGmap_info().getCenter().get(0));
                                    }
                                }else{
                                    if(city != null && mOnSelectListener != null){
                                       
                                       mOnSelectListener.getLatLng(1, city.getGmap_info().getCenter().get(1), city.getGmap_info().getCenter().get(0));
                                    }
                                    
                                }
                            }else if( areaPosition > 0 && areaPosition-1 < areaList.size() ) {
                                Region area = areaList.get(areaPosition-1);
                                showString = area.getName();
                                filterViewModel.setArea(area);
                                List<Block> blocks = area.getBlocks();
                                // Row 0 is the whole-region row: list mode drops any block, map
                                // mode sends the region's coordinates at zoom 13, and the label
                                // stays the region name.
                                if( positiona == 0 ) {
                                    if(!isMap) {
                                        filterViewModel.setSearchInListType((byte) 0);
                                        filterViewModel.setBlock(null);
                                    }else{
                                        if(mOnSelectListener != null){
                                            mOnSelectListener.getLatLng(13, filterViewModel.getArea().getLat(), filterViewModel.getArea().getLng());
                                        }
                                    }
                                }else {
                                    // Row j maps to block j-1; the block is stored in both modes,
                                    // and list mode switches the list search type to 3.
                                    if ((positiona - 1) < blocks.size()) {

                                        Block block = blocks.get(positiona-1);
                                        filterViewModel.setBlock(block);
                                        if (!isMap) {
                                            filterViewModel.setSearchInListType((byte) 3);
                                        }
                                        
                                        // A block whose name contains 不限 keeps the region name as
                                        // the label and sends no coordinates.
                                        if(!block.getName().contains("不限")) {
                                            showString = block.getName();
                                            
                                            if(isMap && mOnSelectListener!=null){
                                                mOnSelectListener.getLatLng(0, filterViewModel.getBlock().getLat(), filterViewModel.getBlock().getLng());
                                            }
                                        }
                                    }
                                }
                            }

                        }

                    }
                    // Called after every click, including an out-of-range index, in which case the
                    // previous label is sent again.
                    if(mOnSelectListener != null){
                        mOnSelectListener.getValue(showString);
                    }
                }
            });


            /*
             * 处理死选项的结果， 
             * "不限" ，相当于不做条件，所以showString  不变化的"不限"， 取消显示
             * 
             */
            if( tBlockPosition < childrenItem.size() ) {
                // Example: with saved area B and no matching block, the label is 不限B, which the
                // next step turns into B; 区域不限 is kept whole.
                showString = childrenItem.get(tBlockPosition);          
            }
            if(! showString.equals("区域不限")) {
                if(showString.contains("不限")) {
                    showString = showString.replace("不限","");
                }
            }
            setDefaultSelect();
            
        }
    }

    /**
     * Only scrolls the two lists to the stored positions; the highlighted rows are set through the
     * adapters elsewhere.
     */
    public void setDefaultSelect(){
        regionListView.setSelection(tEaraPosition);
        plateListView.setSelection(tBlockPosition);
    }
    
    /**
     * Replays the stored selection to the listener and writes the region or block into the model.
     * It sends the whole city at zoom 1, a region at zoom 13 when tBlockPosition is 0, or block
     * tBlockPosition-1 at zoom 0. With tEaraPosition 0 and a nonzero tBlockPosition nothing is
     * sent.
     */
    public void getMapType(){
        if(mOnSelectListener != null){
            City city = ModelManager.getSearchFilterModel().getCityById(filterViewModel.getCityId());
            if( tEaraPosition == 0 && tBlockPosition == 0 ) {//   current city
                mOnSelectListener.getLatLng(1, city.getGmap_info().getCenter().get(1), city.getGmap_info().getCenter().get(0));
            }
            else if( tEaraPosition != 0 ) {
                Region area = areaList.get(tEaraPosition-1);
                List<Block> blocks = area.getBlocks();
                if( tBlockPosition == 0 ) {// whole area
                    showString = area.getName();
                    filterViewModel.setArea(area);
                    mOnSelectListener.getLatLng(13, filterViewModel.getArea().getLat(), filterViewModel.getArea().getLng());
                }
                else {
                    Block block = blocks.get(tBlockPosition-1);
                    filterViewModel.setBlock(block);
                    mOnSelectListener.getLatLng(0, filterViewModel.getBlock().getLat(), filterViewModel.getBlock().getLng());
                }  
            }

        
        }
    }
    /**
     * 重设为默认
     */
    public void initSelect() {
        // Clears the model's area and block, then puts both columns back on index 0 and the right
        // column back to the single 区域不限 row.
        filterViewModel.setBlock(null);
        filterViewModel.setArea(null);
        filterViewModel.setBlockId("");
        filterViewModel.setAreaId("");
        showString = "区域不限";
        this.tEaraPosition = 0;
        this.tBlockPosition = 0;
        earaListViewAdapter.setSelectedPosition(0);
        childrenItem.clear();
        childrenItem.addAll(children.get(0));
        plateListViewAdapter.notifyDataSetChanged();
        plateListViewAdapter.setSelectedPosition(0);
        setDefaultSelect();
    }

    /**
     * 返回显示的数据
     */
    public String getShowText()
    {
        // Last label set by init, a right-column click, updateShowText, getMapType or initSelect.
        return showString;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener){
        mOnSelectListener = onSelectListener;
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
    public static  interface  OnInitSelectListener{
        public void  init(int selectPosition);
    }
}
