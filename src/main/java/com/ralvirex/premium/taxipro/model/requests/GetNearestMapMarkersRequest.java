/*
 * Carries a point, a cap on the count and a flag, and reads the places into a
 * GetNearestMapMarkersResponse.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.GetNearestMapMarkersResponse;

/**
 * Sends "GetNearestMapMarkers" for up to maximum places nearest the point, nearest first.
 */
public class GetNearestMapMarkersRequest extends BaseRequest
{
	protected double latitude;

	protected double longitude;

	/**
	 * A primitive int, so an unset maximum goes out as 0 rather than being left out.
	 */
	protected int maximum;

	/**
	 * Sent as a plain boolean under the key includeGoogle; it is false when never set.
	 */
	protected boolean includeGoogle;

	@Override
	public String getRequestMethod()
	{
		return "GetNearestMapMarkers";
	}

	@Override
	public BaseResponse createResponse()
	{
		return new GetNearestMapMarkersResponse();
	}

	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	public void setMaximum(int maximum)
	{
		this.maximum = maximum;
	}

	public void setIncludeGoogle(boolean includeGoogle)
	{
		this.includeGoogle = includeGoogle;
	}
}
