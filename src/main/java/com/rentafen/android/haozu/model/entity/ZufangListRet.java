/*
 * Wraps a listing response whose payload arrives as a raw JSON string in results. setResults
 * parses it at once into total, ad count, property list and community price list. getTotal and
 * getList parse again while total is still 0 or list is still null. getNumber and
 * getCommunityPriceList never parse; they only return what an earlier parse stored.
 */
package com.rentafen.android.haozu.model.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.rentafen.anjukelib.api.haozu.entity.BaseResponse;

import java.util.List;

public class ZufangListRet extends BaseResponse{
    private String results;
    private int total;
    /**
     * -1 means no ad count was found. It changes only when the first entry of the "ad" array has a
     * "total" key.
     */
    private int number = -1;
    private List<Price> communityPriceList;
    private List<Property> list;

	public String getResults() {
		return results;
	}
	public void setResults(String results) {
		this.results = results;
		parseData();
	}
	public int getTotal() {
		if(total == 0){
			parseData();
		}
		return total;
	}
	public int getNumber() {
		return number;
	}	
	
	public void setNumber(int number) {
		this.number = number;
	}
	public List<Price> getCommunityPriceList() {
		return communityPriceList;
	}
	public List<Property> getList(){
		if(list == null){
			parseData();
		}
		return list;
	}
	
	private void parseData(){
		if(!TextUtils.isEmpty(results)){
			try {
				JSONObject ret=JSONObject.parseObject(results);
				total=ret.getInteger("total");
				
				if(ret.getString("ad")!=null){
					if(JSONObject.parseArray(ret.getString("ad")).size()!=0){
						// Only element 0 of the "ad" array is read; any later ad entries are
						// ignored.
						JSONObject firstAd=JSONObject.parseObject(JSONObject.parseArray(ret.getString("ad")).get(0).toString());
						if(firstAd!=null){
							if(firstAd.containsKey("total")){
								number=firstAd.getInteger("total");
							}
						}
					}
				}
				if(ret.getString("properties")!=null){
					list = JSONObject.parseArray(ret.getString("properties"), Property.class);
				}
				if(ret.getString("community_price")!=null){
					communityPriceList  = JSONObject.parseArray(ret.getString("community_price"), Price.class);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
