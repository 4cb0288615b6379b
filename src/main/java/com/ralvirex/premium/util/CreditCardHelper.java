/*
 * Keeps the user's current credit card id and number, plus a checked flag, and fills them either
 * from the server's default-card lookup or from a JudoPay card registration. Registration goes
 * from startJudoRegisterCard, which launches the SDK's RegisterCardActivity, to
 * processJudoRegisterCardResult with the activity's result. That method sends the returned card
 * token to the server and, on success, stores the new card and notifies the
 * OnJudoCardAddedListener. The class also checks card digits with the Luhn checksum and collects
 * JudoShield device data, either as JSON or as the app's own JudoShield entity.
 */
package com.ralvirex.premium.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiPro;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.CreditCard;
import com.ralvirex.premium.taxipro.model.gson.GsonHelper;
import com.ralvirex.premium.taxipro.model.requests.AddCreditCardJudoRequest;
import com.ralvirex.premium.taxipro.model.requests.DefaultCreditCardRequest;
import com.ralvirex.premium.taxipro.model.respsonses.AddCreditCardJudoResponse;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.DefaultCreditCardResponse;
import com.ralvirex.premium.taxipro.model.respsonses.results.AddCreditCardResult;
import com.google.gson.Gson;
import com.judopay.Judo;
import com.judopay.JudoOptions;
import com.judopay.RegisterCardActivity;
import com.judopay.model.CardToken;
import com.judopay.model.Consumer;
import com.judopay.model.Receipt;
import com.judopay.shield.JudoShield;

import org.json.JSONObject;

// Helps with the Credit Card state activity
// Holds the active credit card ID number and
// a boolean to show it's been checked.
//
// Also holds the Judo credit card number state.
public class CreditCardHelper {
	
	public final static int ACTION_CARD_ADD = 201;
	/**
	 * Request code under which startJudoRegisterCard launches the registration activity.
	 */
	private final static int REQUEST_CODE_REGISTER_CARD = 301;
	public static enum CreditCardTypes { VISA, MC, UKE, MCDEBIT, DELTA, AMEX, DC, JCB, MAESTRO, UNKNOWN }

	/**
	 * Set true only by a successful default-card lookup or by setChecked, and cleared by
	 * invalidate.
	 */
	private boolean checked;
	private int creditCardId;
	private String creditCardNumber;
	private CreditCardHelper.OnJudoCardAddedListener judoCardAddedListener;


	public interface OnJudoCardAddedListener {
		void onJudoCardAdded();
	}


	public void setOnJudoCardAddedListener(OnJudoCardAddedListener judoCardAddedListener) {
		this.judoCardAddedListener = judoCardAddedListener;
	}


	/**
	 * Once the server replies, the progress dialog is dismissed and the runnable runs, whether the
	 * lookup succeeded or failed.
	 */
	public void doDefaultCreditCardRequest(final Runnable runnable) {
		DefaultCreditCardRequest getCC = new DefaultCreditCardRequest();
		TaxiProApp.getCommunicator().makeRequest(getCC, new Action<BaseResponse>() {
			@Override
			public void run(BaseResponse value) {
				TaxiPro.dismissProgressDialog();
				if (value != null && value.isSuccess()) {
	                // A success counts as checked even if no valid card comes back; in that case
	                // the previously stored id and number are kept.
	                checked = true;
	                // The cast assumes the communicator answers a DefaultCreditCardRequest with a
	                // DefaultCreditCardResponse.
	                DefaultCreditCardResponse result = (DefaultCreditCardResponse) value;
	                
	                // Getting the credit card from the result.
	                CreditCard creditCard = result.getResult().getCreditCard();
	                if(creditCard != null && creditCard.isValid() ) {
						creditCardId = creditCard.getId();
						creditCardNumber = creditCard.getNumber();
					}
				}
				else {
	                TaxiPro.handleServerError(value);
				}

                // If the runnable is valid we run it
                if (runnable != null) {
                    runnable.run();
                }
			}
		});
	}


	public int getCreditCardId() {
		return creditCardId;
	}


	public void setCreditCardId(int creditCardId) {
		this.creditCardId = creditCardId;
	}


	public String getCreditCardNumber() {
		return creditCardNumber;
	}


	public void setCreditCardNumber(String creditCardNumber) {
		this.creditCardNumber = creditCardNumber;
	}


	public boolean isChecked() {
		return checked;
	}

	
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	
	/**
	 * Resets the id to 0 and the number to an empty string, which are the values that mean no card
	 * is held.
	 */
	public void invalidate() {
		creditCardId = 0;
		creditCardNumber = "";
		checked = false;
	}

	
	// Use this to check a card number for correctness.
    public boolean checkLuhn(int[] digits) {
        // Expects digits 0 to 9 with the most significant first. For {5, 9}: 9 counts as 9, then 5
        // is doubled to 10, which becomes 1, giving a sum of 10, so the check passes. An empty
        // array gives a sum of 0 and passes, and a null array throws NullPointerException.
        int sum = 0;
        int length = digits.length;
        for (int i = 0; i < length; i++) {

            // get digits in reverse order
            int digit = digits[length - i - 1];

            // every 2nd number multiply with 2
            if (i % 2 == 1) {
                digit *= 2;
            }
            if(digit > 9) {
            	// Subtracting 9 from a doubled digit gives the same result as adding its two
            	// decimal digits, so 14 becomes 5.
            	digit = digit - 9;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    
    public void initialiseJudo(Context context) {
    	// Does nothing when JudoPay is disabled in the config.
    	if(TaxiProApp.getConfig().JUDO_PAY_ENABLED) {
    		final String apiToken = TaxiProApp.getConfig().JUDO_TOKEN;
    		final String apiSecret = TaxiProApp.getConfig().JUDO_SECRET;
    		final boolean sandboxMode = TaxiProApp.getConfig().JUDO_SANDBOX;
    		
    		// Setting up the judo pay SDK (1 = sandbox, 0 = live).
	        Judo.setup(apiToken, apiSecret, sandboxMode ? 1 : 0);
    	}
    }
    
    
    public void startJudoRegisterCard(Activity context) {
    	// The username is used both as the consumer reference and as the email. String.valueOf
    	// turns a null username into the text "null".
    	final String customerRef = String.valueOf(TaxiProApp.getSession().PROFILE.getUsername());
    	Intent intent = new Intent(context, RegisterCardActivity.class);
        intent.putExtra("JudoPay-options", new JudoOptions.Builder()
                .setJudoId(TaxiProApp.getConfig().JUDO_ID)
                .setConsumerRef(customerRef)
                .setEmailAddress(TaxiProApp.getSession().PROFILE.getUsername())
                .setMobileNumber(TaxiProApp.getSession().PROFILE.getPhone())
                .build());
        context.startActivityForResult(intent, REQUEST_CODE_REGISTER_CARD);
    }
    
    
    public void processJudoRegisterCardResult(final Context context, int resultCode, Intent data) {
    	try {
    		Receipt receipt = data.getParcelableExtra("JudoPay-receipt");
    	}
    	catch(Exception e) {
    	}
    	
        // RESULT_OK starts the server add-card request, and result code 1 shows a warning. Any
        // other code, including RESULT_CANCELED, is ignored.
        switch (resultCode) {

            case Activity.RESULT_OK:

                Receipt receipt = data.getParcelableExtra("JudoPay-receipt");

                Consumer consumer = receipt.getConsumer();
                final CardToken cardToken = receipt.getCardDetails();
                
                // Getting the expiration month and year.
            	String endDate = cardToken.getEndDate();
            	// The first two characters of the end date are read as the month and the rest as a
            	// two-digit year offset by 2000. A non-numeric date or one shorter than two
            	// characters throws here.
            	int expirationMonth = Integer.parseInt(endDate.substring(0, 2));
            	int expirationYear = Integer.parseInt(endDate.substring(2)) + 2000;
            	
            	// Building the request to add a card
            	AddCreditCardJudoRequest addCardRequest = new AddCreditCardJudoRequest();
            	addCardRequest.setCreditCardToken(cardToken.getToken());
            	addCardRequest.setConsumerToken(consumer.getConsumerToken());
            	// Only the last four digits are sent as the card number, and the same value is
            	// stored locally on success.
            	addCardRequest.setCreditCardNumber(cardToken.getLastFour());
            	addCardRequest.setJudoType(String.valueOf(cardToken.getType()));
            	addCardRequest.setExpirationMonth(expirationMonth);
            	addCardRequest.setExpirationYear(expirationYear);
            	addCardRequest.setDescription("");
            	addCardRequest.setPostcode("");
            	addCardRequest.setCreatedAt("");
            	addCardRequest.setCurrency("");
            	addCardRequest.setConsumerReference(receipt.getConsumer().getYourConsumerReference());
            	
            	// Making the request.
    			TaxiProApp.getCommunicator().makeRequest(addCardRequest, new Action<BaseResponse>() {
    				@Override
    				public void run(BaseResponse value) {
    					if (value != null && value.isSuccess()) {
    						AddCreditCardJudoResponse result = (AddCreditCardJudoResponse) value;
    		                AddCreditCardResult addCreditCardResult = (AddCreditCardResult) result.getResult();
    		                setCreditCardId(addCreditCardResult.getCreditCardId());
    		                setCreditCardNumber(cardToken.getLastFour());
    						judoCardAddedListener.onJudoCardAdded();
    					} else {
    						Toast.makeText(context, R.string.warning_credit_card_not_added, Toast.LENGTH_SHORT).show();
    					}
    				}
    			});
                break;

            case 1:
            	Toast.makeText(context, R.string.warning_credit_card_not_added, Toast.LENGTH_SHORT).show();
                break;
        }
    }


    // Getting JudoPay device DNA
    public JSONObject getJudoPayDeviceDNA(Context context) {

        // Initialising Judo.
   		initialiseJudo(context);

        // Creating json object with judo pay data.
        JSONObject jsonObject = new JSONObject();
        JudoShield judoShield = new JudoShield();
        // Calls initialiseJudo on every call, then lets JudoShield add its device fields to the
        // empty JSONObject.
        judoShield.addRequestShieldData(context, jsonObject);

        // Returning result.
        return jsonObject;
    }


    // Getting JudoPay device DNA as a JudoShield entity
    public com.ralvirex.premium.taxipro.model.entities.JudoShield getJudoShield(Context context) {

        // Retrieving json with judo pay data.
        JSONObject jsonObject = getJudoPayDeviceDNA(context);

        // Getting the gson object.
        Gson gson = GsonHelper.get();

        // Creating JudoShield entity.
        com.ralvirex.premium.taxipro.model.entities.JudoShield judoShield
                = gson.fromJson(jsonObject.toString(), com.ralvirex.premium.taxipro.model.entities.JudoShield.class);

        // Returning result.
        return judoShield;
    }
}
