/*
 * Builds a search for the best offer from a Booking. setBooking copies the passenger count,
 * vehicle, payment, note, wheelchair flag, pickup time, pickup address and an optional drop-off
 * into flat fields. It fills the account or card fields only for the matching payment type.
 * getRequestMethod gives "SearchBestOffer", and createResponse gives a new
 * SearchBestOfferResponse.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.entities.Booking;
import com.ralvirex.premium.taxipro.model.entities.PromotionDetail;
import com.ralvirex.premium.taxipro.model.respsonses.SearchBestOfferResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class SearchBestOfferRequest extends BaseRequest
{
	/**
	 * Written to JSON under the key numberOfPax instead of the field name.
	 */
	@SerializedName("numberOfPax")
	private int numberOfPassengers;
	
	private String pickUpAddressId; 
	private String pickUpHouseOrBusiness;
	/**
	 * The destination, account and card fields have no accessors and only setBooking assigns them,
	 * hence the warning suppression. Until then they keep these defaults.
	 */
	@SuppressWarnings("unused")
	private String destinationAddressId = null;
	@SuppressWarnings("unused")
	private String destinationHouseOrBusiness = null;
	@SuppressWarnings("unused")
	private String destinationAddressText = null;
	@SuppressWarnings("unused")
	private String destinationStreetName = null;
	/**
	 * Starts as an empty string rather than null, unlike the other destination text fields.
	 */
	@SuppressWarnings("unused")
	private String destinationAddress = "";
	private String pickUpAddressText;
	private String pickUpStreetText;
	private String pickUpStreetName;
	private String pickUpAddress;
	/**
	 * With no drop-off the coordinates stay 0, 0.
	 */
	@SuppressWarnings("unused")
	private double destinationLatitude = 0;
	@SuppressWarnings("unused")
	private double destinationLongitude = 0;
	private double pickUpLatitude;
	private double pickUpLongitude;
	private String vehicleType;
	private String wheelChair;
	@SuppressWarnings("unused")
	private String accountId = null;
	@SuppressWarnings("unused")
	private Integer bookingAccountId = null;
	@SuppressWarnings("unused")
	private Integer creditCardId = null;
	private String paymentType;
	private String driverNote;
	/**
	 * Shares the booking's own Calendar object, in the booking's zone. pickUpDate is a separate
	 * UTC copy.
	 */
	private Calendar localPickupDate;
	private Calendar pickUpDate;
	
	private List<PromotionDetail> promotionsDetails = new ArrayList<PromotionDetail>();

	
	@Override
	public SearchBestOfferResponse createResponse()
	{
		return new SearchBestOfferResponse();
	}

	@Override
	public String getRequestMethod()
	{
		return "SearchBestOffer";
	}

	/**
	 * The booking must have a non-null vehicle type, payment, pickup and timestamp, because each
	 * is dereferenced here. Promotions are not touched.
	 */
	public void setBooking(Booking booking)
	{

		this.numberOfPassengers = booking.getPassengers();
		this.vehicleType = booking.getVehicleType().toString();
		this.paymentType = booking.getPayment().toString();
		this.driverNote = booking.getNote();
		// Sends "YES" only when wheelchair access is needed; otherwise null.
		this.wheelChair = booking.hasWheelchairAccess() ? "YES" : null;
		this.localPickupDate = booking.getTimeStamp();

		// Same instant, but in UTC: 10:00 at +0100 becomes 09:00. A serializer such as
		// DateSerializer, which formats in the calendar's zone, therefore writes it with +0000.
		this.pickUpDate = new GregorianCalendar();
		this.pickUpDate.setTimeZone(TimeZone.getTimeZone("UTC"));
		this.pickUpDate.setTime(booking.getTimeStamp().getTime());
		
		this.pickUpAddressId = booking.getPickup().getAddressId();
		this.pickUpHouseOrBusiness = booking.getPickup().getHouseNumberOrBusinessName();
		this.pickUpAddressText = booking.getPickup().getAddressText();
		this.pickUpStreetText = booking.getPickup().getStreetText();
		this.pickUpStreetName = booking.getPickup().getStreetName();
		this.pickUpAddress = booking.getPickup().getAddressText(); // same as addressText
		this.pickUpLatitude = booking.getPickup().getLatitude();
		this.pickUpLongitude = booking.getPickup().getLongitude();

		// With no drop-off, the destination fields keep their earlier values: the defaults, or
		// values from an earlier call.
		if (null != booking.getDropoff()) // destination can be empty
		{
			this.destinationAddressId = booking.getDropoff().getAddressId();
			this.destinationHouseOrBusiness = booking.getDropoff().getHouseNumberOrBusinessName();
			this.destinationAddressText = booking.getDropoff().getAddressText();
			this.destinationStreetName = booking.getDropoff().getStreetName();
			this.destinationAddress = booking.getDropoff().getAddressText(); // same as addressText
			this.destinationLatitude = booking.getDropoff().getLatitude();
			this.destinationLongitude = booking.getDropoff().getLongitude();
		}
		
		// For an invoiced account, accountId is set only when it is non-empty and bookingAccountId
		// only when it is non-null. The card id stays as it was.
		if (booking.getPayment() == Booking.PaymentType.InvoicedAccount)
		{
			if (null != booking.getAccountId() && !booking.getAccountId().isEmpty())
			{
				this.accountId = booking.getAccountId();
			}
			if (null != booking.getBookingAccountId())
			{
				this.bookingAccountId = booking.getBookingAccountId();
			}
		}
		else if (booking.getPayment() == Booking.PaymentType.Account)
		{
			// A card id of 0 counts as no card, so creditCardId stays null.
			if (booking.getCreditCardId() != 0)
			{
				this.creditCardId = booking.getCreditCardId();
			}
		}
	}

	public List<PromotionDetail> getPromotionsDetails()
	{
		return promotionsDetails;
	}

	public void setPromotionsDetails(List<PromotionDetail> promotionsDetails)
	{
		this.promotionsDetails = promotionsDetails;
	}

}
