/*
 * Sends one point and reads the nearest street address into a NearestAddressResponse.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.NearestAddressResponse;

/**
 * Sends "GetNearestAddress" for the street address nearest the point.
 */
public class NearestAddressRequest extends BaseRequest
{
	/**
	 * Both coordinates are primitive doubles, so a missing setter call sends 0.0, which is a valid
	 * point rather than an absent one.
	 */
	protected double latitude;

	protected double longitude;

	@Override
	public String getRequestMethod()
	{
		return "GetNearestAddress";
	}

	@Override
	public BaseResponse createResponse()
	{
		return new NearestAddressResponse();
	}

	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}
}
