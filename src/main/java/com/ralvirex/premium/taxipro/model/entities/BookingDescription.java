/*
 * Holds one booking as returned by the booking service, filled by Gson from the @SerializedName
 * keys. Pickup and dropoff Address objects are built on first access from the raw from/to text and
 * coordinates, then cached, so the raw fields are copied once per Address. The passenger count
 * arrives as text and is parsed on each read. BookingComparator reads the status, booking date and
 * booking ID from here to order booking lists.
 */
package com.ralvirex.premium.taxipro.model.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

public class BookingDescription {
    @SuppressWarnings("unused")
    public enum BookingStatus {
        UNKNOWN,
        BOOKEDACTIVE,
        BOOKEDNOTACTIVE,
        CANCELLED,
        COMPLETED,
        CONFIRMED,
        DISPATCHED,
        NOFARE,
        PASSENGERONBOARD,
        VEHICLEARRIVED
    }

    @SerializedName("BookingId")
    private Integer bookingId;

    @SerializedName("BookingReference")
    private String bookingReference;

    @SerializedName("CabExchangeVendorId")
    private String cabExchangeVendorId;

    @SerializedName("ConfirmedPrice")
    private Float confirmedPrice;

    private String confirmedCurrency;

    @SerializedName("CreditCardNo")
    private String creditCardNo;

    /**
     * Primitive, so a missing EtaSeconds key leaves 0 rather than null.
     */
    @SerializedName("EtaSeconds")
    private int etaSeconds;

    // N.B. Pickup & dropoff are populated lazily by their getters when not set
    private Address pickup;
    private Address dropoff;

    // N.B. from & to addresses, latitudes & longitudes here are raw information returned from the service
    // pickup & dropoff, when populated, will take their values from these variables
    @SerializedName("FromAddress")
    private String fromAddress;
    /**
     * The coordinates are primitive doubles, so when the JSON omits them they stay 0.0, and a
     * pickup or dropoff built from that response gets the position 0, 0.
     */
    @SerializedName("FromLatitude")
    private double fromLatitude;
    @SerializedName("FromLongitude")
    private double fromLongitude;
    @SerializedName("ToAddress")
    private String toAddress;
    @SerializedName("ToLatitude")
    private double toLatitude;
    @SerializedName("ToLongitude")
    private double toLongitude;

    @SerializedName("JobNumber")
    private String jobNumber;

    /**
     * Kept as the raw text from the service; getPassengers converts it on each call.
     */
    @SerializedName("Passengers")
    private String passengers;

    @SerializedName("Price")
    private Float price;

    @SerializedName("Currency")
    private String currency;

    @SerializedName("PricingMethod")
    private String pricingMethod;

    @SerializedName("Status")
    private BookingStatus status;

    @SerializedName("StatusLabel")
    private String statusLabel;

    @SerializedName("Surcharge")
    private Float surcharge;

    @SerializedName("VehicleType")
    private Booking.VehicleType vehicle;

    @SerializedName("VendorName")
    private String vendorName;

    @SerializedName("VendorPhone")
    private String vendorPhone;

    private String accountId;
    private String accountName;

    @SerializedName("PaidWithCreditCard")
    private boolean paidByCreditCard;

    @SerializedName("TotalPromotionsAmount")
    private Float totalPromotionsAmount;

    /**
     * BookingComparator treats a booking with this unset as equal to any other booking, in both
     * the date orders and the status order.
     */
    private Calendar utcBookingDate;

    private Calendar utcPickUpTime;

    @SerializedName("PickupMessage")
    private String pickupMessage;

    public BookingDescription() {

    }

    public Integer getBookingId() {
        return bookingId;
    }

    public void setBookingId(Integer bookingId) {
        this.bookingId = bookingId;
    }

    public String getBookingReference() {
        return bookingReference;
    }

    public void setBookingReference(String bookingReference) {
        this.bookingReference = bookingReference;
    }

    public String getCabExchangeVendorId() {
        return cabExchangeVendorId;
    }

    public void setCabExchangeVendorId(String cabExchangeVendorId) {
        this.cabExchangeVendorId = cabExchangeVendorId;
    }

    public String getConfirmedCurrency() {
        return confirmedCurrency;
    }

    public void setConfirmedCurrency(String confirmedCurrency) {
        this.confirmedCurrency = confirmedCurrency;
    }

    public Float getConfirmedPrice() {
        return confirmedPrice;
    }

    public void setConfirmedPrice(Float confirmedPrice) {
        this.confirmedPrice = confirmedPrice;
    }

    public String getCreditCardNo() {
        return creditCardNo;
    }

    public void setCreditCardNo(String creditCardNo) {
        this.creditCardNo = creditCardNo;
    }

    public int getEtaSeconds() {
        return etaSeconds;
    }

    public void setEtaSeconds(int eta) {
        this.etaSeconds = eta;
    }

    /**
     * Returns the cached pickup, creating an empty Address if there is none, without copying the
     * raw from fields. Calling this before getPickup leaves pickup non-null, so getPickup then
     * returns that empty Address.
     */
    public Address getOrCreatePickup() {
        if (pickup == null) {
            pickup = new Address();
        }
        return pickup;
    }

    public Address getPickup() {
        // lazy initialisation
        if (pickup == null) {
            // Each getOrCreatePickup call returns the same instance, created by the first of these
            // three calls, so the text and both coordinates land on one Address. Later reads
            // return the cached Address, while setPickup(null) clears it so the next call rebuilds
            // it from the raw fields.
            getOrCreatePickup().setAddressText(fromAddress);
            getOrCreatePickup().setLatitude(fromLatitude);
            getOrCreatePickup().setLongitude(fromLongitude);
        }
        return pickup;
    }

    public void setPickup(Address pickup) {
        this.pickup = pickup;
    }

    /**
     * Same rule as getOrCreatePickup: an empty Address created here stops getDropoff from copying
     * the raw to fields.
     */
    public Address getOrCreateDropoff() {
        if (dropoff == null) {
            dropoff = new Address();
        }
        return dropoff;
    }

    /**
     * Same lazy build as getPickup, from toAddress, toLatitude and toLongitude.
     */
    public Address getDropoff() {
        // lazy initialisation
        if (dropoff == null) {
            getOrCreateDropoff().setAddressText(toAddress);
            getOrCreateDropoff().setLatitude(toLatitude);
            getOrCreateDropoff().setLongitude(toLongitude);
        }
        return dropoff;
    }

    public void setDropoff(Address dropoff) {
        this.dropoff = dropoff;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }

    /**
     * Parses the raw text after trimming: " 3 " gives 3, while null, "" or "two" give null, so
     * callers must handle a null count.
     */
    public Integer getPassengers() {
        if (passengers == null) {
            return null;
        }
        try {
            return Integer.valueOf(passengers.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Stores the count back as text, e.g. 4 becomes "4"; the argument is unboxed, so null throws
     * NullPointerException.
     */
    public void setPassengers(Integer passengers) {
        this.passengers = Integer.toString(passengers);
    }

    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPricingMethod() {
        return pricingMethod;
    }

    public void setPricingMethod(String pricingMethod) {
        this.pricingMethod = pricingMethod;
    }

    public BookingStatus getStatus() {
        return status;
    }

    public void setStatus(BookingStatus status) {
        this.status = status;
    }

    public String getStatusLabel() {
        return statusLabel;
    }

    public void setStatusLabel(String value) {
        this.statusLabel = value;
    }

    public Float getSurcharge() {
        return surcharge;
    }

    public void setSurcharge(Float surcharge) {
        this.surcharge = surcharge;
    }

    public Booking.VehicleType getVehicle() {
        return vehicle;
    }

    public void setVehicle(Booking.VehicleType vehicle) {
        this.vehicle = vehicle;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getVendorPhone() {
        return vendorPhone;
    }

    public void setVendorPhone(String vendorPhone) {
        this.vendorPhone = vendorPhone;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * Primitive, so a missing PaidWithCreditCard key reads as false.
     */
    public boolean getPaidByCreditCard() {
        return paidByCreditCard;
    }

    public void setPaidByCreditCard(boolean paidByCreditCard) {
        this.paidByCreditCard = paidByCreditCard;
    }

    public Float getTotalPromotionsAmount() {
        return totalPromotionsAmount;
    }

    public void setTotalPromotionsAmount(Float totalPromotionsAmount) {
        this.totalPromotionsAmount = totalPromotionsAmount;
    }

    public Calendar getUtcBookingDate() {
        return utcBookingDate;
    }

    public void setUtcBookingDate(Calendar utcBookingDate) {
        this.utcBookingDate = utcBookingDate;
    }

    public Calendar getUtcPickUpTime() {
        return utcPickUpTime;
    }

    public void setUtcPickUpTime(Calendar utcPickUpTime) {
        this.utcPickUpTime = utcPickUpTime;
    }

    public String getPickupMessage() {
        return pickupMessage;
    }

    public void setPickupMessage(String pickupMessage) {
        this.pickupMessage = pickupMessage;
    }
}
