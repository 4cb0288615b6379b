/*
 * Holds what is needed to confirm a chosen offer: the offer id, an optional stored card with its
 * cv2, contact name and phone, a pre-authorised price as text, promotions, flight details and a
 * device record. createResponse and getRequestMethod pair this request with the "ConfirmOffer"
 * method name and a new ConfirmOfferResponse for the reply. The other members are plain accessors.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.entities.FlightDetails;
import com.ralvirex.premium.taxipro.model.entities.JudoShield;
import com.ralvirex.premium.taxipro.model.entities.PromotionDetail;
import com.ralvirex.premium.taxipro.model.respsonses.ConfirmOfferResponse;

import java.util.ArrayList;
import java.util.List;

public class ConfirmOfferRequest extends BaseRequest
{
	/**
	 * A primitive int, so it is 0 until setOfferId is called.
	 */
	protected int offerId;

	/**
	 * Boxed so that it can stay null when no stored card is chosen, unlike offerId.
	 */
	protected Integer creditCardId;
	protected String cv2;
	protected String phoneNo;
	protected String fullName;
	/**
	 * Kept as text and passed through with no parsing or rounding.
	 */
	protected String preAuthPrice;

	/**
	 * Starts as an empty list, so the getter returns non-null unless the setter is given null.
	 */
	private List<PromotionDetail> promotionsDetails = new ArrayList<PromotionDetail>();
	private FlightDetails flightDetails;

	protected JudoShield deviceDNA;


	@Override
	public ConfirmOfferResponse createResponse()
	{
		return new ConfirmOfferResponse();
	}

	@Override
	public String getRequestMethod()
	{
		return "ConfirmOffer";
	}

	public int getOfferId()
	{
		return offerId;
	}

	public void setOfferId(int offerId)
	{
		this.offerId = offerId;
	}

	public Integer getCreditCardId()
	{
		return creditCardId;
	}

	public void setCreditCardId(Integer creditCardId)
	{
		this.creditCardId = creditCardId;
	}

	public String getCv2()
	{
		return cv2;
	}

	public void setCv2(String cv2)
	{
		this.cv2 = cv2;
	}


	/**
	 * The phone accessors read and write the field phoneNo, whose name differs from theirs.
	 */
	public String getPhone()
	{
		return phoneNo;
	}

	public void setPhone(String phone)
	{
		this.phoneNo = phone;
	}

	public String getFullName()
	{
		return fullName;
	}

	public void setFullName(String fullName)
	{
		this.fullName = fullName;
	}

	public String getPreAuthPrice()
	{
		return preAuthPrice;
	}

	public void setPreAuthPrice(String preAuthPrice)
	{
		this.preAuthPrice = preAuthPrice;
	}

	public List<PromotionDetail> getPromotionsDetails()
	{
		return promotionsDetails;
	}

	public void setPromotionsDetails(List<PromotionDetail> promotionsDetails)
	{
		this.promotionsDetails = promotionsDetails;
	}

	public FlightDetails getFlightDetails()
	{
		return flightDetails;
	}

	public void setFlightDetails(FlightDetails flightDetails)
	{
		this.flightDetails = flightDetails;
	}

	public JudoShield getDeviceDNA()
	{
		return deviceDNA;
	}

	public void setDeviceDNA(JudoShield deviceDNA)
	{
		this.deviceDNA = deviceDNA;
	}
}
