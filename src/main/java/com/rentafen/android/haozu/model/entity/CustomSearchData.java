/*
 * Holds one search choice as plain strings: free text, coordinates, city, community, area, block
 * and metro ids, plus the display labels for area, block, metro line and station. Every field
 * starts as "", so a getter returns null only if a setter or the constructor was given null.
 */
package com.rentafen.android.haozu.model.entity;

public class CustomSearchData{
	
	private String type="";
    private String text="";
    private String areaId="";
    private String areaStr="";
    private String blockStr="";
    private String blockId="";
    private String metroId="";
    private String metroStr="";
    private String metroStationId="";
    private String metroStationStr="";
    private String lat="";
    private String lng="";
    private String cityId="";
    private String comm_id="";

    public CustomSearchData() {
    }

    /**
     * Fills only type, text, coordinates, city, community and the two metro ids; the last argument
     * goes into metroStationId. Area, block and all display labels keep their "" defaults until
     * their setters are called.
     */
    public CustomSearchData(String type, String text, String lat, String lng,String cityId,String comm_id,String metroId,String metro_station_id) {
    	this.type = type;
        this.text = text;
        this.lat = lat;
        this.lng = lng;
        this.cityId = cityId;
        this.comm_id = comm_id;
        this.metroId = metroId;
        this.metroStationId = metro_station_id;
    }


    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    
    public String getComm_id() {
		return comm_id;
	}

	public void setComm_id(String comm_id) {
		this.comm_id = comm_id;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getAreaStr() {
		return areaStr;
	}

	public void setAreaStr(String areaStr) {
		this.areaStr = areaStr;
	}

	public String getBlockStr() {
		return blockStr;
	}

	public void setBlockStr(String blockStr) {
		this.blockStr = blockStr;
	}

	public String getBlockId() {
		return blockId;
	}

	public void setBlockId(String blockId) {
		this.blockId = blockId;
	}

	public String getMetroId() {
        return metroId;
    }

    public void setMetroId(String metroId) {
        this.metroId = metroId;
    }

    public String getMetroStr() {
        return metroStr;
    }

    public void setMetroStr(String metroStr) {
        this.metroStr = metroStr;
    }

    public String getMetroStationId() {
        return metroStationId;
    }

    public void setMetroStationId(String metroStationId) {
        this.metroStationId = metroStationId;
    }

    public String getMetroStationStr() {
        return metroStationStr;
    }

    public void setMetroStationStr(String metroStationStr) {
        this.metroStationStr = metroStationStr;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    @Override
    public String toString() {
        // Joins the free text and the four display labels with no separator, so empty labels drop
        // out: text "", areaStr "A", blockStr "B", metro labels "" gives "AB". A label set to null
        // would add the word "null".
        return text+areaStr+blockStr+metroStr+metroStationStr;
    }


}
