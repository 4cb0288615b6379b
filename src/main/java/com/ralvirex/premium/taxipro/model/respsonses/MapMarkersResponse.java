package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.respsonses.results.BaseResult;
import com.ralvirex.premium.taxipro.model.respsonses.results.MapMarkersResult;
import com.google.gson.annotations.SerializedName;

/**
 * Reads the "GetMapMarkersResult" member into a MapMarkersResult.
 * Starts with an empty MapMarkersResult, so getResult has a value even when the member is absent.
 */
public class MapMarkersResponse extends BaseResponse
{
	@SerializedName("GetMapMarkersResult")
	private MapMarkersResult result = new MapMarkersResult();

	@Override
	public MapMarkersResult getResult()
	{
		return result;
	}

	@Override
	public void setResult(BaseResult result)
	{
		// Throws ClassCastException unless the result is a MapMarkersResult.
		this.result = (MapMarkersResult) result;
	}
}
