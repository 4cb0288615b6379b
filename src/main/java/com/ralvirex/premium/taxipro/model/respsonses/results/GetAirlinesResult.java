/*
 * Gson model of a server reply whose "Content" array holds airline entries, added to the fields
 * that BaseResult carries.
 */
package com.ralvirex.premium.taxipro.model.respsonses.results;

import com.ralvirex.premium.taxipro.model.entities.AirlineResponseData;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetAirlinesResult extends BaseResult {
	
	/**
	 * Gson leaves this null when the JSON has no "Content" member.
	 */
	@SerializedName("Content")
	private List<AirlineResponseData> airlineList;
	
	public List<AirlineResponseData> getAirlineList() {
		return airlineList;
	}
	
	public void setAirlineList(List<AirlineResponseData> airlineList) {
		this.airlineList = airlineList;
	}
}
