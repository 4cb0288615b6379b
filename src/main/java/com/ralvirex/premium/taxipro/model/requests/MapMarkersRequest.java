/*
 * Carries a point, a version string and a list of marker types, and reads the markers into a
 * MapMarkersResponse.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.MapMarkersResponse;

import java.util.ArrayList;

/**
 * Sends "GetMapMarkers" for the markers of the given types (for example "POI_TAXIS") around the
 * point, nearest first.
 */
public class MapMarkersRequest extends BaseRequest
{
	protected double latitude;

	protected double longitude;

	protected String version;

	/**
	 * Gson writes the list as a JSON array of strings: a null list is left out, while an empty one
	 * goes out as []. setTypes keeps the caller's list object, so changes to it made before
	 * sending are what goes out.
	 */
	protected ArrayList<String> types;

	@Override
	public String getRequestMethod()
	{
		return "GetMapMarkers";
	}

	@Override
	public BaseResponse createResponse()
	{
		return new MapMarkersResponse();
	}

	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public void setTypes(ArrayList<String> types)
	{
		this.types = types;
	}
}
