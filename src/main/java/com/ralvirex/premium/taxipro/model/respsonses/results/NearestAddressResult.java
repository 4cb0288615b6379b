/*
 * Deserialized reply holding the address nearest a point, and the shared Info.
 */
package com.ralvirex.premium.taxipro.model.respsonses.results;

import com.ralvirex.premium.taxipro.model.entities.Address;
import com.google.gson.annotations.SerializedName;

/**
 * The address nearest a point.
 */
public class NearestAddressResult extends BaseResult
{
	/**
	 * Stays null when no Address is returned.
	 */
	@SerializedName("Address")
	private Address address;

	public Address getAddress()
	{
		return address;
	}
}
