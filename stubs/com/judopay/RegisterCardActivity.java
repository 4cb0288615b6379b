// Stand-in for the JudoPay SDK's card registration screen (a payment service, not rebuilt here):
// it shows nothing and ends at once as declined (result code 1), so no card is registered.
package com.judopay;

import android.app.Activity;
import android.os.Bundle;

public class RegisterCardActivity extends Activity {

    public static final int RESULT_DECLINED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_DECLINED);
        finish();
    }
}
