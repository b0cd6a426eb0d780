/*
 * Holds a listing being published as text fields plus id lists. Several choices are stored twice,
 * as an id field and a matching name field (fitment and fitmentname, toward and towardname,
 * housetype and housetypename, renttype and renttypename), and each is set on its own. Deploy
 * names are not stored: getDeployName looks them up from the deploy ids each time it is called,
 * getDeployText joins them, and fastjson skips both derived getters.
 */
package com.rentafen.android.haozu.model.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.rentafen.android.haozu.model.ModelManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A listing that the user publishes (the draft, the prop.submit data and the prop.getList rows).
 * Text fields are never null ("" when unset), mobilepub is -1 until the privacy choice is made and
 * images is always a list that callers may fill.
 */
public class PublishData {
	/**
	 * The "" initial values and each setter's null-to-"" step together keep text fields non-null,
	 * so callers may call length() or equals() on a getter result without a check.
	 */
	private String propid = "";
	private String userid = "";
	private String cityid = "";
	private String cityname = "";
	private String commid = "";
	private String commName = "";
	private String square = "";
	private String pricenum = "";
	private String surname = "";
	private String mobile = "";
	private String roomnum = "";
	private String hallnum = "";
	private String floor = "";
	private String totalfloor = "";
	private String fitment = "";
	/**
	 * Name fields are not derived from their id fields: setting fitment leaves fitmentname as it
	 * was, so a caller updates both.
	 */
	private String fitmentname = "";
	private String toward = "";
	private String towardname = "";
	private String housetype = "";
	private String housetypename = "";
	private String renttype = "";
	private String renttypename = "";
	private String title = "";
	private String descrip = "";
	private String show_status = "";
	private String allow_free = "";
	private String clicknum = "";
	private String leftclicknum = "";
	/**
	 * Holds ids only; setDeploy keeps the caller's list rather than a copy, and getDeploy returns
	 * it, so adding through either changes this draft.
	 */
	private List<String> deploy = new ArrayList<String>();
	private List<ImageHost> images = new ArrayList<ImageHost>();
	private int mobilepub = -1;
	/**
	 * An int defaulting to 0, so an unset count reads as 0.
	 */
	private int leftDay;

	public String getPropid() {
		return propid;
	}

	public void setPropid(String propid) {
		// For example, setPropid(null) stores "", so getPropid() returns "".
		this.propid = propid == null ? "" : propid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid == null ? "" : userid;
	}

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid == null ? "" : cityid;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname == null ? "" : cityname;
	}

	public String getCommid() {
		return commid;
	}

	public void setCommid(String commid) {
		this.commid = commid == null ? "" : commid;
	}

	public String getCommName() {
		return commName;
	}

	public void setCommName(String commName) {
		this.commName = commName == null ? "" : commName;
	}

	public String getSquare() {
		return square;
	}

	public void setSquare(String square) {
		this.square = square == null ? "" : square;
	}

	public String getPricenum() {
		return pricenum;
	}

	public void setPricenum(String pricenum) {
		this.pricenum = pricenum == null ? "" : pricenum;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname == null ? "" : surname;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile == null ? "" : mobile;
	}

	public String getRoomnum() {
		return roomnum;
	}

	public void setRoomnum(String roomnum) {
		this.roomnum = roomnum == null ? "" : roomnum;
	}

	public String getHallnum() {
		return hallnum;
	}

	public void setHallnum(String hallnum) {
		this.hallnum = hallnum == null ? "" : hallnum;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor == null ? "" : floor;
	}

	public String getTotalfloor() {
		return totalfloor;
	}

	public void setTotalfloor(String totalfloor) {
		this.totalfloor = totalfloor == null ? "" : totalfloor;
	}

	public String getFitment() {
		return fitment;
	}

	public void setFitment(String fitment) {
		this.fitment = fitment == null ? "" : fitment;
	}

	public String getFitmentname() {
		return fitmentname;
	}

	public void setFitmentname(String fitmentname) {
		this.fitmentname = fitmentname == null ? "" : fitmentname;
	}

	public String getToward() {
		return toward;
	}

	public void setToward(String toward) {
		this.toward = toward == null ? "" : toward;
	}

	public String getTowardname() {
		return towardname;
	}

	public void setTowardname(String towardname) {
		this.towardname = towardname == null ? "" : towardname;
	}

	public String getHousetype() {
		return housetype;
	}

	public void setHousetype(String housetype) {
		this.housetype = housetype == null ? "" : housetype;
	}

	public String getHousetypename() {
		return housetypename;
	}

	public void setHousetypename(String housetypename) {
		this.housetypename = housetypename == null ? "" : housetypename;
	}

	public String getRenttype() {
		return renttype;
	}

	public void setRenttype(String renttype) {
		this.renttype = renttype == null ? "" : renttype;
	}

	public String getRenttypename() {
		return renttypename;
	}

	public void setRenttypename(String renttypename) {
		this.renttypename = renttypename == null ? "" : renttypename;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title == null ? "" : title;
	}

	public String getDescrip() {
		return descrip;
	}

	public void setDescrip(String descrip) {
		this.descrip = descrip == null ? "" : descrip;
	}

	public String getShow_status() {
		return show_status;
	}

	public void setShow_status(String show_status) {
		this.show_status = show_status == null ? "" : show_status;
	}

	public String getAllow_free() {
		return allow_free;
	}

	public void setAllow_free(String allow_free) {
		this.allow_free = allow_free == null ? "" : allow_free;
	}

	public String getClicknum() {
		return clicknum;
	}

	public void setClicknum(String clicknum) {
		this.clicknum = clicknum == null ? "" : clicknum;
	}

	public String getLeftclicknum() {
		return leftclicknum;
	}

	public void setLeftclicknum(String leftclicknum) {
		this.leftclicknum = leftclicknum == null ? "" : leftclicknum;
	}

	public List<String> getDeploy() {
		return deploy;
	}

	public void setDeploy(List<String> deploy) {
		// A null list becomes a new empty one, so getDeployName and getDeployText always have a
		// list to pass and loop over.
		this.deploy = deploy == null ? new ArrayList<String>() : deploy;
	}

	/** The names of the chosen configuration ids in the current publishing city. */
	@JSONField(serialize = false)
	public List<String> getDeployName() {
		// Only the deploy ids are passed, not this draft's cityid, so the names rest on whatever
		// state the search filter model holds at call time. serialize = false stops this lookup
		// from running whenever fastjson writes the draft, so the output holds ids only.
		return ModelManager.getSearchFilterModel().getCurrentCityConfigureList(deploy);
	}

	@JSONField(serialize = false)
	public String getDeployText() {
		// Joins names with the ideographic comma 、, placing it before every name but the first:
		// ["bed", "desk"] gives "bed、desk", one name gives just that name, and no names give "".
		StringBuilder text = new StringBuilder();
		for (String name : getDeployName()) {
			if (text.length() > 0) {
				text.append("、");
			}
			text.append(name);
		}
		return text.toString();
	}

	public List<ImageHost> getImages() {
		// Returns the stored list itself, so images added through it belong to this draft and
		// appear in its fastjson output.
		return images;
	}

	public void setImages(List<ImageHost> images) {
		// A null argument becomes a fresh empty list; a non-null one is kept as given, not copied.
		this.images = images == null ? new ArrayList<ImageHost>() : images;
	}

	public int getMobilepub() {
		return mobilepub;
	}

	/**
	 * Takes any int with no check, so passing -1 returns the draft to the unchosen state.
	 */
	public void setMobilepub(int mobilepub) {
		this.mobilepub = mobilepub;
	}

	public int getLeftDay() {
		return leftDay;
	}

	public void setLeftDay(int leftDay) {
		this.leftDay = leftDay;
	}
}
