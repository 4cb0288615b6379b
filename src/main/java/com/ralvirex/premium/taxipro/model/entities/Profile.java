package com.ralvirex.premium.taxipro.model.entities;

import com.google.gson.annotations.SerializedName;
import com.ralvirex.premium.taxipro.model.ModelLibrary;

/**
 * The user's profile as the server returns it at login. The payment flags are the user's; a
 * payment type is offered only when Config enables it as well.
 */
public class Profile
{
	@SerializedName("FirstName")
	private String firstName;

	@SerializedName("LastName")
	private String lastName;

	@SerializedName("Username")
	private String username;

	@SerializedName("Phone")
	private String phone;

	@SerializedName("CanPayCash")
	private boolean canPayCash;

	@SerializedName("CanPayCreditCard")
	private boolean canPayCreditCard;

	@SerializedName("ForceDestinationForCreditCard")
	private boolean forceDestinationForCreditCard;

	/** The MD5 of the password, kept on the device only. */
	private transient String password;

	public String getFirstName()
	{
		return firstName;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	public String getLastName()
	{
		return lastName;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	public String getFullName()
	{
		return firstName + " " + lastName;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public boolean canPayCash()
	{
		return canPayCash && ModelLibrary.getConfig().CASH_PAYMENT_ENABLED;
	}

	public boolean canPayCreditCard()
	{
		return canPayCreditCard && ModelLibrary.getConfig().CREDIT_CARD_PAYMENT_ENABLED;
	}

	public boolean getForceDestinationForCreditCard()
	{
		return forceDestinationForCreditCard;
	}
}
