package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.googlemapsroutedata.Route;
import com.ralvirex.premium.taxipro.model.respsonses.results.BaseResult;
import com.ralvirex.premium.taxipro.model.respsonses.results.RouteResult;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reads the "GetRouteResult" member into a RouteResult.
 * Starts with an empty RouteResult, so getResult has a value even when the member is absent.
 */
public class RouteResponse extends BaseResponse
{
	@SerializedName("GetRouteResult")
	private RouteResult result = new RouteResult();

	@Override
	public RouteResult getResult()
	{
		return result;
	}

	@Override
	public void setResult(BaseResult result)
	{
		// Throws ClassCastException unless the result is a RouteResult.
		this.result = (RouteResult) result;
	}

	public List<Route> getRoutes()
	{
		return result.getRoutes();
	}
}
