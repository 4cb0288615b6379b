/*
 * Deserialized reply carrying the details of the car sent to a booking, plus the shared Info.
 */
package com.ralvirex.premium.taxipro.model.respsonses.results;

import com.ralvirex.premium.taxipro.model.entities.CarDetails;
import com.google.gson.annotations.SerializedName;

/**
 * The car sent to a booking.
 */
public class CarDetailsResult extends BaseResult
{
	/**
	 * Null when the reply has no CarDetails key.
	 */
	@SerializedName("CarDetails")
	private CarDetails carDetails;

	public CarDetails getCarDetails()
	{
		return carDetails;
	}
}
