package com.ralvirex.premium.taxipro.model.respsonses.results;

import com.ralvirex.premium.taxipro.model.entities.CarLocation;
import com.google.gson.annotations.SerializedName;

/**
 * Where the booking's car is, with its distance and ETA.
 */
public class GetCarLocationResult extends BaseResult
{
	@SerializedName("CarLocation")
	private CarLocation carLocation;

	public CarLocation getCarLocation()
	{
		return carLocation;
	}
}
