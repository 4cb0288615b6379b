/*
 * Shows a waiting screen after a booking is placed, with a one-second tick that animates arrows
 * and counts elapsed seconds until a timeout. The timeout is 90 seconds, or 7 when
 * MARTIN.isQuickContactingDriver() is true. On timeout, a resumed fragment clears the contacting
 * key, returns to the main screen and shows an alert; otherwise it only asks the activity to
 * record the timeout. The cancel button asks for confirmation before cancelling the booking, and
 * the back action does nothing.
 */
package com.ralvirex.premium.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.ralvirex.premium.MARTIN;
import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiPro;
import com.ralvirex.premium.taxipro.model.entities.BookingOffer;
import com.ralvirex.premium.taxipro.model.gson.GsonHelper;

public class WaitingForDriverFragment extends OverlayFragment {
    /**
     * Argument key whose value is the JSON of a BookingOffer.
     */
    public final static String BOOKING_OFFER_KEY = "booking-offer-key";

    private static Handler handler = new Handler();

    private ImageView[] arrows = new ImageView[5];
    private ImageView car;
    private Button cancelBtn;
    /**
     * Seconds counted so far, incremented once per tick and never reset.
     */
    private int time = 0;
    private BookingOffer offer;
    private Runnable arrowTimerEvent = new Runnable() {

        @Override
        public void run() {
            // If getActivity() is null or not a TaxiPro, the tick neither acts nor reschedules, so
            // the loop ends.
            if ((getActivity() instanceof TaxiPro)) {
                int timeout = 90;

                if (MARTIN.isQuickContactingDriver()) {
                    timeout = 7;
                }

                // The first tick runs one second after onCreateView with time 0, so with a timeout
                // of 90 the branch is taken on the tick at about 91 seconds (8 seconds in quick
                // mode), and no further tick is posted.
                if (time >= timeout) {
                    // When not resumed, the timeout is only handed to the activity to deal with
                    // later.
                    if (isResumed()) {
                        ((TaxiPro) getActivity()).removeContactingDriverKey();
                        ((TaxiPro) getActivity()).showMainScreen();
                        TaxiPro.showAlert(R.string.booking_placed_no_response);
                    }
                    else {
                        ((TaxiPro) getActivity()).setContactingDriverTimeout();
                    }
                }
                else {
                    // The next tick is scheduled before the arrows are redrawn.
                    handler.postDelayed(arrowTimerEvent, 1000);
                    // time % 6 runs from 0 to 5: 0 shows no arrows and 3 shows arrows[2] to
                    // arrows[4].
                    showArrows(time % 6);
                    time++;
                }
            }
        }

    };

    private View.OnClickListener cancelBtnHandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.CustomAlertDialogTheme);
            final AlertDialog dlg = new AlertDialog.Builder(ctw).create();
            dlg.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog closes first, then the contacting key is removed, the main screen
                    // shown and the booking cancelled.
                    dlg.dismiss();
                    ((TaxiPro) getActivity()).removeContactingDriverKey();
                    ((TaxiPro) getActivity()).showMainScreen();
                    ((TaxiPro) getActivity()).cancelCurrentBooking(offer);
                }
            });
            dlg.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dlg.dismiss();
                }
            });
            dlg.setMessage(getString(R.string.warning_cancel_booking));
            dlg.show();
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_waiting_for_driver_fragment, container, false);
        Bundle args = getArguments();
        // The arguments must contain BOOKING_OFFER_KEY.
        offer = GsonHelper.get().fromJson(args.getString(BOOKING_OFFER_KEY), BookingOffer.class);
        arrows[0] = (ImageView) root.findViewById(R.id.waiting_for_driver_arrow_1);
        arrows[1] = (ImageView) root.findViewById(R.id.waiting_for_driver_arrow_2);
        arrows[2] = (ImageView) root.findViewById(R.id.waiting_for_driver_arrow_3);
        arrows[3] = (ImageView) root.findViewById(R.id.waiting_for_driver_arrow_4);
        arrows[4] = (ImageView) root.findViewById(R.id.waiting_for_driver_arrow_5);
        car = (ImageView) root.findViewById(R.id.waiting_for_driver_car);

        // SRC_ATOP keeps each drawable's alpha shape and replaces its colour with the tint.
        for (ImageView i : arrows) {
            Drawable d = i.getDrawable();
            d.setColorFilter(getResources().getColor(R.color.primary_background_colour), PorterDuff.Mode.SRC_ATOP);
            i.setImageDrawable(d);
        }

        Drawable carDrawable = car.getDrawable();
        carDrawable.setColorFilter(getResources().getColor(R.color.emphasis), PorterDuff.Mode.SRC_ATOP);
        car.setImageDrawable(carDrawable);

        cancelBtn = (Button) root.findViewById(R.id.waiting_for_driver_cancel_btn);
        cancelBtn.setOnClickListener(cancelBtnHandler);
        // Starts the tick loop; each call of onCreateView posts its own first tick.
        handler.postDelayed(arrowTimerEvent, 1000);

        return root;
    }

    private void showArrows(int number) {
        for (ImageView view : arrows) {
            view.setVisibility(View.GONE);
        }

        // Cases fall through, so number n shows the last n arrows, arrows[5-n] to arrows[4]; 0
        // matches no case and leaves all hidden.
        switch (number) {
            case 5:
                arrows[0].setVisibility(View.VISIBLE);
            case 4:
                arrows[1].setVisibility(View.VISIBLE);
            case 3:
                arrows[2].setVisibility(View.VISIBLE);
            case 2:
                arrows[3].setVisibility(View.VISIBLE);
            case 1:
                arrows[4].setVisibility(View.VISIBLE);
                break;
        }

    }

    @Override
    public void goBack() {
        //Users shouldn't be able to back out of this fragment using the back button or the arrow button in the top-left. The only way out is to timeout or cancel the booking.
    }

}
