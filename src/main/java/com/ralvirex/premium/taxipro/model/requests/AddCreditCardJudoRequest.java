/*
 * Builds the body for saving a card that JudoPay has already tokenised. The caller fills the
 * setters, and the reply is then read into the AddCreditCardJudoResponse that createResponse()
 * supplies. No field has a SerializedName, so Gson writes each one under its Java name. The
 * GsonHelper Gson does not serialize nulls, so unset strings are left out, while unset ints go out
 * as 0.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.AddCreditCardJudoResponse;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;

/**
 * Sends "SaveJudoPayCreditCardUsingToken": stores a card registered with JudoPay by its token and
 * last four digits.
 */
public class AddCreditCardJudoRequest extends BaseRequest
{
	protected String creditCardToken;

	protected String consumerToken;

	protected String consumerReference;

	protected String creditCardNumber;

	protected String judoType;

	/**
	 * The expiry month and year are plain ints with no range check here, so a missing setter call
	 * sends 0.
	 */
	protected int expirationMonth;

	protected int expirationYear;

	protected String description;

	protected String postcode;

	/**
	 * A string, not a Calendar, so it bypasses DateSerializer and goes out exactly as the caller
	 * formatted it.
	 */
	protected String createdAt;

	protected String currency;

	@Override
	public String getRequestMethod()
	{
		return "SaveJudoPayCreditCardUsingToken";
	}

	@Override
	public BaseResponse createResponse()
	{
		return new AddCreditCardJudoResponse();
	}

	public void setCreditCardToken(String creditCardToken)
	{
		this.creditCardToken = creditCardToken;
	}

	public void setConsumerToken(String consumerToken)
	{
		this.consumerToken = consumerToken;
	}

	public void setConsumerReference(String consumerReference)
	{
		this.consumerReference = consumerReference;
	}

	public void setCreditCardNumber(String creditCardNumber)
	{
		this.creditCardNumber = creditCardNumber;
	}

	public void setJudoType(String judoType)
	{
		this.judoType = judoType;
	}

	public void setExpirationMonth(int expirationMonth)
	{
		this.expirationMonth = expirationMonth;
	}

	public void setExpirationYear(int expirationYear)
	{
		this.expirationYear = expirationYear;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setPostcode(String postcode)
	{
		this.postcode = postcode;
	}

	public void setCreatedAt(String createdAt)
	{
		this.createdAt = createdAt;
	}

	public void setCurrency(String currency)
	{
		this.currency = currency;
	}
}
