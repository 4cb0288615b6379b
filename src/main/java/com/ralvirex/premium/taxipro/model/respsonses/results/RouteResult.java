package com.ralvirex.premium.taxipro.model.respsonses.results;

import com.ralvirex.premium.taxipro.model.entities.googlemapsroutedata.Route;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The routes found through the points asked for, the best first.
 */
public class RouteResult extends BaseResult
{
	@SerializedName("Routes")
	private List<Route> routes = new ArrayList<Route>();

	public List<Route> getRoutes()
	{
		return routes;
	}
}
