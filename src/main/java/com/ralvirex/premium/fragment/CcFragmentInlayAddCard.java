/*
 * Collects and checks a new payment card inside a card-entry flow, then sends it to the server and
 * records the saved card on the host activity. Text watchers on the number and expiry fields group
 * the digits, check them as the user types and move focus forward. The first four digits set the
 * shared cardType field, which picks the card image and the unsupported-type message and governs
 * the CVV length rule. A country spinner and app config decide which address fields are shown, and
 * registerCard only checks the fields that are visible. A successful request stores the card id
 * and a masked number in the activity's CreditCardHelper, then asks the parent to proceed.
 */
package com.ralvirex.premium.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiPro;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.requests.AddCreditCardRequest;
import com.ralvirex.premium.taxipro.model.respsonses.AddCreditCardResponse;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.util.CreditCardHelper;
import com.ralvirex.premium.util.PostalCodeValidator;
import com.ralvirex.premium.view.CustomFontTextView;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.Calendar;
import java.util.Locale;

public class CcFragmentInlayAddCard extends CcFragmentInlay
{
    /**
     * Request code for the card scan, which is started from the activity, so the result arrives at
     * the activity's onActivityResult rather than at this fragment.
     */
    public static final int CC_SCAN_REQUEST_CODE = 100;
    /**
     * Taken from the host activity in onCreate; used here only for the Luhn check.
     */
    CreditCardHelper creditCardHelper;

    /**
     * Shared state: setCardImage writes it, and getCardNumberValidationMessage, the CVV length
     * rule and the request's card type read it. It starts as UNKNOWN until digits are entered or a
     * card is scanned.
     */
    CreditCardHelper.CreditCardTypes cardType = CreditCardHelper.CreditCardTypes.UNKNOWN;
    EditText cardNumberEditable;
    EditText cardExpiryMonthEditable;
    EditText cardExpiryYearEditable;
    EditText cardCVVEditable;
    Button addCardBtn;
    CustomFontTextView scanCardBtn;
    ImageView cardImage;
    Locale currentLocale;
    View avsView;
    View avsAddressContainer;
    EditText cardHolderNameEditable;
    EditText cardDescriptionEditable;
    EditText addressline1Editable;
    EditText addressline2Editable;
    EditText addressCityEditable;
    EditText addressPostalCodeEditable;
    Spinner avsCountrySelection;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be a TaxiPro, or it throws ClassCastException.
        creditCardHelper = ((TaxiPro) getActivity()).getCreditCardHelper();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        final View root = inflater.inflate(R.layout.fragment_cc_add_card_inlay, container, false);
        cardNumberEditable = (EditText) root.findViewById(R.id.add_cc_card_number);
        cardNumberEditable.setOnEditorActionListener(cardNumberActionListener);
        cardNumberEditable.addTextChangedListener(cardNumberWatcher);
        // The number field takes focus first, so typing starts there and the watchers move focus
        // forward from it.
        cardNumberEditable.requestFocus();

        cardExpiryMonthEditable = (EditText) root.findViewById(R.id.add_cc_expiry_month);
        cardExpiryMonthEditable.addTextChangedListener(cardExpiryMonthWatcher);

        cardExpiryYearEditable = (EditText) root.findViewById(R.id.add_cc_expiry_year);
        cardExpiryYearEditable.addTextChangedListener(cardExpiryYearWatcher);

        cardCVVEditable = (EditText) root.findViewById(R.id.add_cc_cvv);

        addCardBtn = (Button) root.findViewById(R.id.add_cc_add_card_btn);
        addCardBtn.setOnClickListener(addCardBtnListener);

//        Set Touch Control for Scan Credit Card Button//
        final View scanContainer = root.findViewById(R.id.add_cc_scan_container);
        // Posted so that it runs after layout, when getHitRect returns the button's real bounds
        // instead of an empty rectangle.
        scanContainer.post(new Runnable()
        {
            @Override
            public void run()
            {
                Rect delegateArea = new Rect();
                scanCardBtn = (CustomFontTextView) root.findViewById(R.id.add_cc_scan_btn);
                // The click listener is set only inside this posted Runnable, so the button reacts
                // only once the layout pass is done.
                scanCardBtn.setOnClickListener(scanCardBtnListener);
                scanCardBtn.getHitRect(delegateArea);
                // Widens the tap area by 100 pixels to the right and bottom. The parent forwards
                // touches in that area to the button through the TouchDelegate.
                delegateArea.right += 100;
                delegateArea.bottom += 100;
                TouchDelegate touchDelegate = new TouchDelegate(delegateArea, scanCardBtn);
                if (View.class.isInstance(scanCardBtn.getParent()))
                {
                    ((View) scanCardBtn.getParent()).setTouchDelegate(touchDelegate);
                }

            }
        });

        cardImage = (ImageView) root.findViewById(R.id.add_cc_card_img);

        ViewStub stub = (ViewStub) root.findViewById(R.id.add_cc_address_stub);
        stub.setLayoutResource(R.layout.layout_add_cc_avs_postal_code);
        // Inflating the stub replaces it with the postal-code address layout. All the address and
        // name fields below are looked up in this inflated view, not in root.
        avsView = stub.inflate();

        avsCountrySelection = (Spinner) avsView.findViewById(R.id.add_cc_countries);
        avsCountrySelection.setOnItemSelectedListener(avsCountrySelectionListener);

        avsAddressContainer = avsView.findViewById(R.id.add_cc_avs_address_container);

        cardHolderNameEditable = (EditText) avsView.findViewById(R.id.add_cc_name);
        cardDescriptionEditable = (EditText) avsView.findViewById(R.id.add_cc_description);
        addressline1Editable = (EditText) avsView.findViewById(R.id.add_cc_address_line1);
        addressline2Editable = (EditText) avsView.findViewById(R.id.add_cc_address_line2);
        addressCityEditable = (EditText) avsView.findViewById(R.id.add_cc_address_city);
        addressPostalCodeEditable = (EditText) avsView.findViewById(R.id.add_cc_address_postal_code);
        // The postcode field ends the form, so its keyboard action is Done.
        addressPostalCodeEditable.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Runs after every address field is bound, because updateAvsAddressUi changes their
        // visibility.
        determineAvsCountry();

        return root;
    }

    public void onCcCardScanComplete(CreditCard scanResult) {
        // The type comes from the raw first four digits here. setCardImage ignores text of five or
        // more characters, so the formatted number set below would not update cardType.
        setCardImage(scanResult.cardNumber.substring(0, 4));
        // The number goes in grouped as typed, so that the watcher's checks run on it.
        cardNumberEditable.setText(scanResult.getFormattedCardNumber());
        cardNumberWatcher.afterTextChanged(cardNumberEditable.getEditableText());
        if (scanResult.isExpiryValid()) {
            String month;
            String year;
            // Pads one-digit months to the two-character form the month watcher checks, so month 3
            // becomes "03".
            if (scanResult.expiryMonth < 10) {
                month = "0" + Integer.toString(scanResult.expiryMonth);
            }
            else {
                month = Integer.toString(scanResult.expiryMonth);
            }
            // Keeps the digits below the thousands, so a year 20xx goes into the two-character
            // field as xx.
            year = Integer.toString(scanResult.expiryYear % 1000);
            cardExpiryMonthEditable.setText(month);
            cardExpiryYearEditable.setText(year);
        }
        if (scanResult.cvv != null) {
            cardCVVEditable.setText(scanResult.cvv);
        }

        // Focus skips to the name field, since number, expiry and CVV may all have been filled by
        // the scan.
        cardHolderNameEditable.requestFocus();
    }

    private void determineAvsCountry() {
        // Guesses the country from the profile phone number, and falls back to "GB".
        String countryCode = getCountryCodeFromTelephone();
        String[] avsCountries = getResources().getStringArray(R.array.supported_avs_country_codes);

        boolean countrySet = false;
        for(int i = 0; i < avsCountries.length; i++) {
            // The spinner index is taken to match the supported_avs_country_codes index.
            // registerCard reads the country from the same array by spinner position.
            if(countryCode.equalsIgnoreCase(avsCountries[i])) {
                avsCountrySelection.setSelection(i);
                countrySet = true;
                break;
            }
        }

        int selectedItemPosition = avsCountrySelection.getSelectedItemPosition();
        // With no match the spinner is left as it is, but the UI is laid out for the last entry.
        // With 5 codes, for example, position 4 goes to the final else branch of
        // updateAvsAddressUi.
        updateAvsAddressUi(!countrySet ? avsCountries.length - 1 : selectedItemPosition);
    }

    /**
     * Shows or hides address fields for a spinner position under the CREDITCARD_ADDRESS_TYPE
     * config. registerCard then checks only the fields left visible, so the two methods must stay
     * in step.
     */
    private void updateAvsAddressUi(int position) {
        // The no-address mode hides the address block, the postcode and the country spinner,
        // whatever position is selected.
        if (TaxiProApp.getConfig().CREDITCARD_ADDRESS_TYPE.equalsIgnoreCase("CREDITCARD_NO_ADDRESS")) {
            avsAddressContainer.setVisibility(View.GONE);
            addressPostalCodeEditable.setVisibility(View.GONE);
            avsCountrySelection.setVisibility(View.GONE);
        }
        else if (position == 0 || position == 2) {
            avsAddressContainer.setVisibility(View.VISIBLE);
            // An empty config value counts the same as the with-postcode mode, so by default the
            // postcode is shown and required.
            if (TaxiProApp.getConfig().CREDITCARD_ADDRESS_TYPE.equals("") || TaxiProApp.getConfig().CREDITCARD_ADDRESS_TYPE.equalsIgnoreCase("CREDITCARD_ADDRESS_WITH_POSTCODE")) {
                addressPostalCodeEditable.setVisibility(View.VISIBLE);
                addressPostalCodeEditable.setHint(R.string.address_postcode_hint);
                // Upper-case letters are allowed for postcodes at this position. Position 1 below
                // switches the same field to a phone keypad instead.
                addressPostalCodeEditable.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
            }
            else {
                addressPostalCodeEditable.setVisibility(View.GONE);
            }
        }
        else if (position == 1) {
            if (TaxiProApp.getConfig().CREDITCARD_ADDRESS_TYPE.equals("") || TaxiProApp.getConfig().CREDITCARD_ADDRESS_TYPE.equalsIgnoreCase("CREDITCARD_ADDRESS_WITH_POSTCODE")) {
                avsAddressContainer.setVisibility(View.VISIBLE);
                addressPostalCodeEditable.setVisibility(View.VISIBLE);
                addressPostalCodeEditable.setHint("Zip Code");
                addressPostalCodeEditable.setInputType(InputType.TYPE_CLASS_PHONE);
            }
            else {
                // Here only the postcode is hidden. The address container keeps whatever
                // visibility it had before.
                addressPostalCodeEditable.setVisibility(View.GONE);
            }
        }
        else if (position == 3) {
            avsAddressContainer.setVisibility(View.VISIBLE);
            addressPostalCodeEditable.setVisibility(View.GONE);
        }
        else {
            avsAddressContainer.setVisibility(View.VISIBLE);
            addressPostalCodeEditable.setVisibility(View.GONE);
        }

        // Runs after the position branches and overrides them, hiding every address line and the
        // postcode so only name, description and country remain.
        if (TaxiProApp.getConfig().CREDITCARD_ADDRESS_TYPE.equalsIgnoreCase("CREDITCARD_COUNTRY_ONLY")) {
            cardDescriptionEditable.setVisibility(View.GONE);
            addressline1Editable.setVisibility(View.GONE);
            addressline2Editable.setVisibility(View.GONE);
            addressCityEditable.setVisibility(View.GONE);
            addressPostalCodeEditable.setVisibility(View.GONE);
            // The last visible text field gets the Done action, so the keyboard closes there.
            if (TaxiProApp.getConfig().CREDIT_CARD_DESCRIPTION_VISIBLE) {
                cardDescriptionEditable.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
            else {
                cardHolderNameEditable.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
        }

        // Runs last, so the description's visibility depends only on this flag. It undoes the GONE
        // set in the country-only block when the flag is true.
        cardDescriptionEditable.setVisibility(TaxiProApp.getConfig().CREDIT_CARD_DESCRIPTION_VISIBLE ? View.VISIBLE : View.GONE);
    }

    //Card Number Validation
    final TextWatcher cardNumberWatcher = new TextWatcher()
    {
        final char separator = ' ';

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s)
        {
            //Remove invalid Space
            if (s.length() > 0 && (s.length() % 5) == 0)
            {
                final char c = s.charAt(s.length() - 1);
                if (separator == c)
                {
                    s.delete(s.length() - 1, s.length());
                }
            }
            //Insert necessary space
            if (s.length() > 0 && (s.length() % 5) == 0)
            {
                char c = s.charAt(s.length() - 1);
                // A digit typed where a separator belongs gets a space inserted before it, so
                // "12345" becomes "1234 5". At most three separators are added, because 3 spaces
                // split the text into 4 groups and the check stops further inserts.
                if (Character.isDigit(c) && TextUtils.split(s.toString(), String.valueOf(separator)).length <= 3)
                {
                    s.insert(s.length() - 1, String.valueOf(separator));
                }
            }

            // 19 characters means 16 digits plus 3 spaces, the full grouped number. The Luhn check
            // comes first, then the supported-type check, and only a number that passes both moves
            // focus on to the month.
            if (s.length() == 19)
            {
                String cardNumberNoSpaces = s.toString().replace(" ", "");
                int cardNumber[] = new int[cardNumberNoSpaces.length()];

                // Each remaining character must be a digit, or stringToIntArray throws
                // NumberFormatException.
                stringToIntArray(cardNumberNoSpaces, cardNumber);
                String cardTypeError = getCardNumberValidationMessage();
                if (!creditCardHelper.checkLuhn(cardNumber))
                {
                    cardNumberEditable.setError(getString(R.string.error_invalid_card_number));
                }
                else if (!cardTypeError.equals(""))
                {
                    cardNumberEditable.setError(cardTypeError);
                }
                else
                {
                    cardExpiryMonthEditable.requestFocusFromTouch();
                }
            }

            // Only text of 1 to 4 characters changes the type or the image. Longer text leaves
            // both as they are.
            setCardImage(s.toString());

        }
    };

    final TextWatcher cardExpiryMonthWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s)
        {
            // Checks only once two characters are in, so a lone "1" is not flagged. "00" and "13"
            // both fail the 1–12 range.
            if (s.length() == 2)
            {

                int enteredMonth = Integer.parseInt(s.toString());

                if (enteredMonth > 0 && enteredMonth < 13)
                {

                    cardExpiryYearEditable.requestFocusFromTouch();
                }
                else
                {
                    cardExpiryMonthEditable.setError(getString(R.string.error_invalid_expiry_month));
                }
            }
        }
    };

    //Expiry Date Validation
    final TextWatcher cardExpiryYearWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s)
        {
            if (s.length() == 2)
            {
                // An empty month counts as 0, which the current year rejects on the month.
                int enteredExpiryMonth = cardExpiryMonthEditable.length() == 0 ? 0 : Integer.parseInt(cardExpiryMonthEditable.getEditableText().toString());
                // The two digits are read as a year from 2000 to 2099.
                int enteredExpiryYear = Integer.parseInt(s.toString()) + 2000;

                Calendar calendar = Calendar.getInstance();
                int currentYear = calendar.get(Calendar.YEAR);
                // Calendar months are zero-based, entered months are 1-12
                int currentMonth = calendar.get(Calendar.MONTH) + 1;

                if (enteredExpiryYear >= currentYear)
                {
                    // Only the current year is compared by month. The current month itself passes
                    // and moves focus on to the CVV.
                    if (!(enteredExpiryYear > currentYear) && enteredExpiryMonth < currentMonth)
                    {
                        cardExpiryMonthEditable.setError(getString(R.string.error_invalid_expiry_month));
                    }
                    else
                    {
                        cardCVVEditable.requestFocusFromTouch();
                    }
                }
                else
                {
                    cardExpiryYearEditable.setError(getString(R.string.error_invalid_expiry_year));
                }
            }
        }
    };

    final TextView.OnEditorActionListener cardNumberActionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            // Runs the same Luhn and supported-type checks as the watcher, but on any length, when
            // the user presses Next.
            if (actionId == EditorInfo.IME_ACTION_NEXT)
            {
                String cardNumberNoSpaces = cardNumberEditable.getEditableText().toString().replace(" ", "");
                int cardNumber[] = new int[cardNumberNoSpaces.length()];

                stringToIntArray(cardNumberNoSpaces, cardNumber);
                String cardTypeError = getCardNumberValidationMessage();
                if (!creditCardHelper.checkLuhn(cardNumber))
                {
                    cardNumberEditable.setError(getString(R.string.error_invalid_card_number));
                }
                else if (!cardTypeError.equals(""))
                {
                    cardNumberEditable.setError(cardTypeError);
                }
                else
                {
                    cardExpiryMonthEditable.requestFocusFromTouch();
                    // Returns true only after moving focus itself. Otherwise false leaves the
                    // action to the view's default handling.
                    return true;
                }
            }
            return false;
        }
    };
    //Expiry Date Validation
    final TextView.OnEditorActionListener cardExpiryMonthActionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            if (actionId == EditorInfo.IME_ACTION_NEXT)
            {

                // Parses the whole field, so empty or non-numeric text throws
                // NumberFormatException.
                int enteredMonth = Integer.parseInt(cardExpiryMonthEditable.getEditableText().toString());

                if (enteredMonth > 0 && enteredMonth < 13)
                {
                    cardExpiryYearEditable.requestFocusFromTouch();

                    return true;
                }
                else
                {
                    cardExpiryMonthEditable.setError(getString(R.string.error_invalid_expiry_month));
                }
            }
            return false;
        }
    };

    final TextView.OnEditorActionListener cardExpiryYearActionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            if (actionId == EditorInfo.IME_ACTION_NEXT)
            {
                // Parses the month field, so an empty month throws NumberFormatException here.
                int enteredExpiryMonth = Integer.parseInt(cardExpiryMonthEditable.getEditableText().toString());
                int enteredExpiryYear = Integer.parseInt(cardExpiryYearEditable.toString()) + 2000;

                Calendar calendar = Calendar.getInstance();
                int currentYear = calendar.get(Calendar.YEAR);
                int currentMonth = calendar.get(Calendar.MONTH);

                if (enteredExpiryYear >= currentYear)
                {
                    if (!(enteredExpiryMonth >= currentMonth))
                    {
                        cardExpiryMonthEditable.setError(getString(R.string.error_invalid_expiry_month));

                    }
                    else
                    {
                        cardCVVEditable.requestFocusFromTouch();

                        return true;
                    }
                }
                else
                {
                    cardExpiryYearEditable.setError(getString(R.string.error_invalid_expiry_year));
                }
            }
            return false;
        }
    };

    final View.OnClickListener addCardBtnListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Every check and the server request happen in registerCard. A failed check sets an
            // error on one field and sends nothing.
            registerCard();
        }
    };

    //Scan Credit Card
    final View.OnClickListener scanCardBtnListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            startScanCcActivity();

        }
    };

    final AdapterView.OnItemSelectedListener avsCountrySelectionListener = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            // Fires when the user picks a country and also after setSelection in
            // determineAvsCountry, so the layout follows the selection.
            updateAvsAddressUi(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    /**
     * This returns false for an empty year, a month outside 1 to 12, a year earlier than the
     * current one, or for the current year with a month already past. The current month itself
     * still counts as valid.
     */
    private boolean validateExpiryDate(String month, String year)
    {
        // An empty month is padded to "00" by registerCard before this call, so it fails the 1–12
        // check below and not this one.
        if (year.isEmpty())
        {
            return false;
        }
        int enteredExpiryMonth = Integer.parseInt(month);
        if (enteredExpiryMonth < 1 || enteredExpiryMonth > 12)
        {
            return false;
        }
        // For example, a year field of "7" becomes 2007 and then fails against the current year.
        int enteredExpiryYear = Integer.parseInt(year) + 2000;


        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, entered months are 1-12
        int currentMonth = calendar.get(Calendar.MONTH) + 1;


        if (enteredExpiryYear >= currentYear)
        {
            if (!(enteredExpiryYear > currentYear) && enteredExpiryMonth < currentMonth) {
                return false;
            }
        }
        else
        {
            return false;
        }

        return true;
    }


    /**
     * Fills a with one digit per character. The array must be at least as long as s, and any
     * non-digit character throws NumberFormatException.
     */
    private void stringToIntArray(String s, int a[])
    {
        for(int i = 0; i < s.length(); i++)
        {
            a[i] = Integer.parseInt(String.valueOf(s.charAt(i)));
        }
    }


    /**
     * Checks the fields in form order: number, expiry, CVV, name, then the visible address fields.
     * It stops at the first failure with an error on that field. Only after all checks pass does
     * it build and send the request.
     */
    private void registerCard() {

        // Spaces from the grouping are removed, so only the digits are checked and sent. No Luhn
        // check runs at this point.
        final String cardNumber = cardNumberEditable.getEditableText().toString().replace(" ", "");
        if (cardNumber == null || cardNumber.isEmpty()) {
            cardNumberEditable.setError(getString(R.string.error_invalid_card_number));
            return;
        }

        String expMonth = cardExpiryMonthEditable.getEditableText().toString();
        // Left-pads to two characters: "3" becomes "003".substring(1) = "03", and "12" stays "12".
        // An empty month becomes "00" and fails validation.
        expMonth = ("00" + expMonth).substring(expMonth.length());
        String expYear = cardExpiryYearEditable.getEditableText().toString();
        if (!validateExpiryDate(expMonth, expYear)) {
            cardExpiryMonthEditable.setError(getString(R.string.error_invalid_card_expiry));
            cardExpiryYearEditable.setError(getString(R.string.error_invalid_card_expiry));
            return;
        }
        int expirationMonth = Integer.parseInt(expMonth);
        int expirationYear = Integer.parseInt(expYear);


        String cvc = cardCVVEditable.getEditableText().toString();
        // Non-AMEX cards need exactly 3 digits and AMEX cards exactly 4. So "123" fails for AMEX,
        // and "1234" fails for VISA.
        if (cvc == null || cvc.isEmpty() || !(cvc.length() == 3 || cardType == CreditCardHelper.CreditCardTypes.AMEX) || !(cvc.length() == 4 || cardType != CreditCardHelper.CreditCardTypes.AMEX)) {
            cardCVVEditable.setError(getString(R.string.error_invalid_cv2));
            return;
        }

        String fullName = cardHolderNameEditable.getEditableText().toString();
        // The name is split at its middle space. Each half must be non-empty, so a single word
        // such as "Anna" fails.
        String[] names = getFirstAndLastNames(fullName);
        String first_name = names[0];
        String last_name = names[1];
        if (first_name.equals("") || last_name.equals("")) {
            cardHolderNameEditable.setError(getString(R.string.error_invalid_name));
            return;
        }

        String address1 = "";
        String address2 = "";
        String city = "";
        String postcode = "";
        String description = "";

        description = cardDescriptionEditable.getEditableText().toString();

        // Visibility, set by updateAvsAddressUi, decides which fields are required. Hidden fields
        // are sent as empty strings.
        if (addressline1Editable.getVisibility() == View.VISIBLE) {
            address1 = addressline1Editable.getEditableText().toString();
            if (address1 == null || address1.isEmpty()) {
                addressline1Editable.setError(getString(R.string.error_invalid_address));
                return;
            }
        }

        if (addressline2Editable.getVisibility() == View.VISIBLE) {
            address2 = addressline2Editable.getEditableText().toString();
        }

        if (addressCityEditable.getVisibility() == View.VISIBLE) {
            city = addressCityEditable.getEditableText().toString();
            if (city == null || city.isEmpty()) {
                addressCityEditable.setError(getString(R.string.error_invalid_address));
                return;
            }
        }

        // The postcode is read even when its field is hidden, so any text left in a hidden field
        // is still sent. It is checked against the selected country only when visible.
        postcode = addressPostalCodeEditable.getEditableText().toString();
        if (addressPostalCodeEditable.getVisibility() == View.VISIBLE) {
            postcode = addressPostalCodeEditable.getEditableText().toString();

            String countrySelectionItem = (String) avsCountrySelection.getSelectedItem();
            if (postcode == null || postcode.isEmpty() || !PostalCodeValidator.validatePostalCode(postcode, countrySelectionItem)) {
                addressPostalCodeEditable.setError(getString(R.string.error_invalid_postcode));
                return;
            }
        }

        // The country code is taken from the resource array at the spinner's position, which
        // assumes the spinner lists entries in the same order.
        String country = getResources().getStringArray(R.array.supported_avs_country_codes)[avsCountrySelection.getSelectedItemPosition()];
        AddCreditCardRequest addCC = new AddCreditCardRequest();
        addCC.setCreditCardType(cardType.toString());
        addCC.setCreditCardNumber(cardNumber);
        addCC.setFirstName(first_name);
        addCC.setLastName(last_name);
        addCC.setExpirationMonth(expirationMonth);
        // The form holds two digits, so 2000 is added here. expirationYear itself was parsed
        // without it.
        addCC.setExpirationYear(expirationYear + 2000);
        addCC.setCVCCode(cvc);
        addCC.setAddress1(address1);
        addCC.setAddress2(address2);
        addCC.setCity(city);
        addCC.setCountry(country);
        addCC.setPostCode(postcode);
        addCC.setDescription(description);

        // The dialog is dismissed at the start of the callback, on both success and failure.
        TaxiPro.showProgressDialog(false);

        TaxiProApp.getCommunicator().makeRequest(addCC, new Action<BaseResponse>() {
            @Override
            public void run(BaseResponse value) {
                TaxiPro.dismissProgressDialog();
                if (value != null && value.isSuccess()) {
                    // The cast assumes a successful reply to this request is an
                    // AddCreditCardResponse.
                    AddCreditCardResponse response = (AddCreditCardResponse) value;

                    // A zero id is treated as the card not being stored, even when the request
                    // succeeded.
                    if (response.getResult().getCreditCardId() != 0)
                    {
                        String maskedNumber = "";
                        // All digits but the last four become X. A 16-digit number gives 12 Xs
                        // followed by its last four digits.
                        for (int i = 0; i < cardNumber.length() - 4; i++)
                        {
                            maskedNumber = maskedNumber + "X";
                        }
                        maskedNumber = maskedNumber + cardNumber.substring(cardNumber.length() - 4);

                        // Saves the new card's id and masked number on the activity's shared
                        // helper before the parent moves on, so later steps can read them.
                        CreditCardHelper ccHelper = ((TaxiPro)getActivity()).getCreditCardHelper();
                        ccHelper.setCreditCardId(response.getResult().getCreditCardId());
                        ccHelper.setCreditCardNumber(maskedNumber);

                        getParentInstance().proceed();
                    }
                    else
                    {
                        TaxiPro.showAlert(getString(R.string.warning_credit_card_not_added));

                    }

                }
                else
                {
                    TaxiPro.handleServerError(value);
                }
            }
        });
    }

    private void startScanCcActivity()
    {
        // Asks the scanner for expiry and CVV as well as the number, but not a postcode.
        final Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);

        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_USE_CARDIO_LOGO, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_USE_PAYPAL_ACTIONBAR_ICON, false);

        // Started from the activity, so the result goes to the activity's onActivityResult with
        // CC_SCAN_REQUEST_CODE.
        getActivity().startActivityForResult(scanIntent, CC_SCAN_REQUEST_CODE);
    }


    private void setCardImage(String s)
    {
        // Keeps the type from before this call; the supported check below runs only when that
        // value is non-null.
        CreditCardHelper.CreditCardTypes currentCardType = cardType;

        // Detection uses only the first 1 to 4 characters. For example "4" means VISA, "51" to
        // "55" MC, "34" or "37" AMEX, and "6011" or "65" DC.
        if (s.length() > 0 && s.length() < 5)
        {
            if (s.charAt(0) == '4')
            {
                cardType = CreditCardHelper.CreditCardTypes.VISA;
            }
            else if (s.length() > 1 && s.substring(0,2).matches("^5[1-5]$"))
            {
                cardType = CreditCardHelper.CreditCardTypes.MC;
            }
            else if (s.length() > 1 && s.substring(0,2).matches("^3[47]$"))
            {
                cardType = CreditCardHelper.CreditCardTypes.AMEX;
            }
            else if (s.matches("^6(?:5|011)[0-9]{0,2}$"))
            {
                cardType = CreditCardHelper.CreditCardTypes.DC;
            }
            else if (s.matches("^(?:35|2131|1800)[0-9]{0,2}$"))
            {
                cardType = CreditCardHelper.CreditCardTypes.JCB;
            }
            else if (s.matches("^3(?:0[0-5]|[68])[0-9]{0,2}$"))
            {
                cardType = CreditCardHelper.CreditCardTypes.DC;
            }
            else
            {
                cardType = CreditCardHelper.CreditCardTypes.UNKNOWN;
            }

            if (currentCardType != null)
            {
                try
                {
                    // When the lookup yields no value, unboxing it throws, and the empty catch
                    // leaves the field without an error.
                    int cc_enabled = TaxiProApp.getConfig().SUPPORTED_CREDIT_CARDS.get(cardType.toString());

                    if (cc_enabled == 0)
                    {
                        String error_message = TaxiProApp.getConfig().CUSTOM_UNSUPPORTED_CREDIT_CARD_TYPE_MESSAGE;
                        if (error_message.equals(""))
                        {
                            error_message = getString(R.string.error_unsupported_cc);
                        }
                        cardNumberEditable.setError(error_message);
                    }
                }
                catch (Exception e) {}
            }

            // DELTA, UKE, MCDEBIT and MAESTRO are never set by this method, but they still get
            // their images if cardType holds them.
            switch(cardType){

                case VISA:
                case DELTA:
                case UKE:
                    cardImage.setImageResource(R.drawable.visa);
                    break;
                case MC:
                case MCDEBIT:
                    cardImage.setImageResource(R.drawable.mastercard);
                    break;
                case MAESTRO:
                    cardImage.setImageResource(R.drawable.maestro);
                    break;
                case AMEX:
                    cardImage.setImageResource(R.drawable.amex);
                    break;
                case DC:
                    cardImage.setImageResource(R.drawable.discover);
                    break;
                case JCB:
                    cardImage.setImageResource(R.drawable.jcb);
                    break;
                default:
                    cardImage.setImageResource(R.drawable.credit_card_bg);
                    break;

            }
        }
    }

    /**
     * Returns an empty string when the current type is enabled. Otherwise it returns the custom
     * config message, or the built-in one when that is empty. Callers test for the empty string to
     * decide whether to show an error.
     */
    public String getCardNumberValidationMessage()
    {
        String message = "";

        // A type missing from the supported cards counts as unsupported.
        Integer cc_enabled = TaxiProApp.getConfig().SUPPORTED_CREDIT_CARDS.get(cardType.toString());

        if (cc_enabled == null || cc_enabled == 0)
        {
            message = TaxiProApp.getConfig().CUSTOM_UNSUPPORTED_CREDIT_CARD_TYPE_MESSAGE;
            if (message.equals(""))
            {
                message = getString(R.string.error_unsupported_cc);
            }
        }
        return message;
    }

    /**
     * This splits at the space nearest the middle of the name. For "Anna Maria Smith" (length 16,
     * centre 8), the spaces are at 4 and 10. The space at 10 is nearer, so the result is "Anna
     * Maria " (trailing space kept) and "Smith". A name without a space between two words, or
     * empty input, gives two empty strings.
     */
    private String[] getFirstAndLastNames(String name)
    {
        String[] names = { "", "" };
        String temp_name = name;
        int left_of_centre = 0;
        int right_of_centre = name.length();
        int centre = name.length() / 2;
        int index = 0;

        // A name with no inner space returns the two empty strings that registerCard rejects.
        if (!name.trim().contains(" "))
        {
            return names;
        }

        do
        {
            // The search starts at index + 1, from 1 on the first pass, so a space at index 0 is
            // never chosen. The loop stops at the first space past the centre, or when none
            // remain.
            index = temp_name.indexOf(" ", index + 1);
            if (index > centre)
            {
                right_of_centre = index;
                break;
            }
            else
            {
                if (index > -1)
                {
                    left_of_centre = index;
                }
            }
        }
        while (index > -1);
        // Ties go to the left space. For "Jo Bartholomew" (length 14, centre 7), left is 2 and
        // right stays 14; 5 ≤ 7, so the split gives "Jo " and "Bartholomew".
        if ((centre - left_of_centre) <= (right_of_centre - centre))
        {
            centre = left_of_centre;
        }
        else
        {
            // For "Bartholomew Li" (length 14, centre 7), no space lies left of the centre, so
            // left stays 0. Since 7 > 4, the space at 11 is used, giving "Bartholomew " and "Li".
            centre = right_of_centre;
        }

        // The split space stays at the end of the first name.
        names[0] = String.valueOf(name.subSequence(0, centre + 1));
        names[1] = String.valueOf(name.substring(centre + 1));

        return names;
    }

    public String getCountryCodeFromTelephone()
    {
        String mobile = TaxiProApp.getSession().PROFILE.getPhone();
        String[] phoneCodes = TaxiProApp.getInstance().getResources().getStringArray(R.array.telephone_codes);
        String[] countryCodes = TaxiProApp.getInstance().getResources().getStringArray(R.array.telephone_area_iso);
        // Default used when the phone is missing, starts with a trunk 0, or matches no code.
        String value = "GB";

        if (mobile == null || mobile.startsWith("0"))
        {
            return value;
        }

        if (!mobile.startsWith("+"))
        {
            mobile = "+" + mobile;
        }
        // Keeps only the plus sign and digits, so "44 20-7946" becomes "+44207946" before prefix
        // matching.
        mobile = mobile.replaceAll("[^+0-9]", "");

        // The two arrays are paired by index. The loop does not break, so when several codes
        // match, the last matching entry in the array wins.
        for (int i = 0; i < phoneCodes.length; i++)
        {
            if (mobile.startsWith(phoneCodes[i]))
            {
                value = countryCodes[i];
            }
        }

        return value;
    }
}
