package com.rentafen.android.haozu.model.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The steps of a transit route, handed from the route map to the route list screen.
 */
public class DetailRouteLine implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<Integer> distance = new ArrayList<Integer>();
	private List<Integer> num = new ArrayList<Integer>();
	private List<String> line = new ArrayList<String>();

	public void clearArrayList() {
		distance.clear();
		num.clear();
		line.clear();
	}

	public void addDistance(int d) {
		distance.add(d);
	}

	public void addNum(int n) {
		num.add(n);
	}

	public void addLine(String l) {
		line.add(l);
	}

	public List<String> getLine() {
		return line;
	}
}
