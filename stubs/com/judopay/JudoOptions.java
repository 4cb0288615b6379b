// Stand-in for the JudoPay SDK (a payment service, not rebuilt here): the merchant and consumer
// details handed to RegisterCardActivity in its intent.
package com.judopay;

import android.os.Parcel;
import android.os.Parcelable;

public final class JudoOptions implements Parcelable {

    private final String mJudoId;
    private final String mConsumerRef;
    private final String mEmailAddress;
    private final String mMobileNumber;

    private JudoOptions(String judoId, String consumerRef, String emailAddress, String mobileNumber) {
        mJudoId = judoId;
        mConsumerRef = consumerRef;
        mEmailAddress = emailAddress;
        mMobileNumber = mobileNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mJudoId);
        dest.writeString(mConsumerRef);
        dest.writeString(mEmailAddress);
        dest.writeString(mMobileNumber);
    }

    public static final Creator<JudoOptions> CREATOR = new Creator<JudoOptions>() {
        @Override
        public JudoOptions createFromParcel(Parcel in) {
            return new JudoOptions(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public JudoOptions[] newArray(int size) {
            return new JudoOptions[size];
        }
    };

    public static final class Builder {
        private String mJudoId;
        private String mConsumerRef;
        private String mEmailAddress;
        private String mMobileNumber;

        public Builder setJudoId(String judoId) {
            mJudoId = judoId;
            return this;
        }

        public Builder setConsumerRef(String consumerRef) {
            mConsumerRef = consumerRef;
            return this;
        }

        public Builder setEmailAddress(String emailAddress) {
            mEmailAddress = emailAddress;
            return this;
        }

        public Builder setMobileNumber(String mobileNumber) {
            mMobileNumber = mobileNumber;
            return this;
        }

        public JudoOptions build() {
            return new JudoOptions(mJudoId, mConsumerRef, mEmailAddress, mMobileNumber);
        }
    }
}
