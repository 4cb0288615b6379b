/*
 * Builds a route request: addPoint appends each point to a list, keeping call order, duplicates
 * and nulls as given, and createResponse supplies the RouteResponse that the reply is read into.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.entities.MapPoint;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.RouteResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends "GetRoute" for the road route through the points, in the order added.
 */
public class RouteRequest extends BaseRequest
{
	/**
	 * Starts as an empty list rather than null, so the first addPoint can append directly.
	 */
	protected List<MapPoint> points = new ArrayList<MapPoint>();

	@Override
	public String getRequestMethod()
	{
		return "GetRoute";
	}

	@Override
	public BaseResponse createResponse()
	{
		return new RouteResponse();
	}

	public void addPoint(MapPoint point)
	{
		points.add(point);
	}
}
