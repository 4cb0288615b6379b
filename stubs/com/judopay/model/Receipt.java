// Stand-in for the JudoPay SDK's model (a payment service, not rebuilt here): the receipt of a
// card registration, with its consumer and card; RegisterCardActivity declines, so none is made
// by the stand-in itself.
package com.judopay.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Receipt implements Parcelable {

    private final Consumer mConsumer;
    private final CardToken mCardDetails;

    public Receipt(Consumer consumer, CardToken cardDetails) {
        mConsumer = consumer;
        mCardDetails = cardDetails;
    }

    public Consumer getConsumer() {
        return mConsumer;
    }

    public CardToken getCardDetails() {
        return mCardDetails;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mConsumer.getConsumerToken());
        dest.writeString(mConsumer.getYourConsumerReference());
        dest.writeString(mCardDetails.getToken());
        dest.writeString(mCardDetails.getLastFour());
        dest.writeString(mCardDetails.getEndDate());
        dest.writeInt(mCardDetails.getType());
    }

    public static final Creator<Receipt> CREATOR = new Creator<Receipt>() {
        @Override
        public Receipt createFromParcel(Parcel in) {
            Consumer consumer = new Consumer(in.readString(), in.readString());
            return new Receipt(consumer, new CardToken(in.readString(), in.readString(), in.readString(), in.readInt()));
        }

        @Override
        public Receipt[] newArray(int size) {
            return new Receipt[size];
        }
    };
}
