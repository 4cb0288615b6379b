/*
 * Builds the body for adding a card from typed details: card type, number, holder names, expiry,
 * CVC, a billing address and a description. The caller sets each value and the inherited agent,
 * bundle and token. The reply is then read into the AddCreditCardResponse that createResponse()
 * supplies. Gson writes each field under its Java name, so renaming a field changes the key that
 * the server receives.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.AddCreditCardResponse;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;

/**
 * Sends "AddCreditCard" with the typed card and its billing address.
 */
public class AddCreditCardRequest extends BaseRequest
{
	protected String creditCardType;

	protected String creditCardNumber;

	protected String firstName;

	protected String lastName;

	protected int expirationMonth;

	protected int expirationYear;

	/**
	 * Filled through setCVCCode, but Gson takes the field name, so the key sent is cvcCode;
	 * renaming the setter changes nothing on the wire.
	 */
	protected String cvcCode;

	protected String address1;

	protected String address2;

	protected String city;

	protected String country;

	protected String postCode;

	protected String description;

	@Override
	public String getRequestMethod()
	{
		return "AddCreditCard";
	}

	@Override
	public BaseResponse createResponse()
	{
		return new AddCreditCardResponse();
	}

	public void setCVCCode(String cvcCode)
	{
		this.cvcCode = cvcCode;
	}

	public void setCreditCardType(String creditCardType)
	{
		this.creditCardType = creditCardType;
	}

	public void setCreditCardNumber(String creditCardNumber)
	{
		this.creditCardNumber = creditCardNumber;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	public void setExpirationMonth(int expirationMonth)
	{
		this.expirationMonth = expirationMonth;
	}

	public void setExpirationYear(int expirationYear)
	{
		this.expirationYear = expirationYear;
	}

	public void setAddress1(String address1)
	{
		this.address1 = address1;
	}

	public void setAddress2(String address2)
	{
		this.address2 = address2;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public void setCountry(String country)
	{
		this.country = country;
	}

	public void setPostCode(String postCode)
	{
		this.postCode = postCode;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}
}
