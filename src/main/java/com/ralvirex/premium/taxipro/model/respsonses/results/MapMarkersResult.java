/*
 * Deserialized reply listing map markers found around a point, together with the shared Info
 * status.
 */
package com.ralvirex.premium.taxipro.model.respsonses.results;

import com.ralvirex.premium.taxipro.model.entities.PointOfInterest;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Places or taxis found around a point, nearest first.
 */
public class MapMarkersResult extends BaseResult
{
	/**
	 * Starts empty, so a reply without MapMarkers reads as no markers rather than null.
	 */
	@SerializedName("MapMarkers")
	private List<PointOfInterest> mapMarkers = new ArrayList<PointOfInterest>();

	public List<PointOfInterest> getMapMarkers()
	{
		return mapMarkers;
	}
}
