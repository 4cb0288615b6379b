package com.ralvirex.premium.taxipro.model.respsonses.results;

import com.ralvirex.premium.taxipro.model.entities.PointOfInterest;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The popular places, each with the radius (in miles) within which it is offered.
 */
public class POICacheResult extends BaseResult
{
	@SerializedName("PointsOfInterest")
	private List<PointOfInterest> poiList = new ArrayList<PointOfInterest>();

	public List<PointOfInterest> getPoiList()
	{
		return poiList;
	}
}
