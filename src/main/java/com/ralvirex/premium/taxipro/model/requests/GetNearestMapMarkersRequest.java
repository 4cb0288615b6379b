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

	protected int maximum;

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

	public double getLatitude()
	{
		return latitude;
	}

	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	public int getMaximum()
	{
		return maximum;
	}

	public void setMaximum(int maximum)
	{
		this.maximum = maximum;
	}

	public boolean isIncludeGoogle()
	{
		return includeGoogle;
	}

	public void setIncludeGoogle(boolean includeGoogle)
	{
		this.includeGoogle = includeGoogle;
	}
}
