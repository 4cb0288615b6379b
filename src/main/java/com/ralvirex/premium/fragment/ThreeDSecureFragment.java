/*
 * Runs a card 3-D Secure check inside a WebView, starting from an info page whose continue button
 * posts the booking's PaReq and AcsUrl to a post page. The WebViewClient shows an animated
 * connecting indicator whenever a page starts loading. It reveals the WebView when the info page
 * or any page off ralvirex.net finishes. A finished URL containing "termurl" shows a failure toast
 * and backs out, while one containing "ViewBooking" fetches the booking, stores its reference and
 * shows booking complete. The animation flags and Handler are static, so every instance shares one
 * loop that reposts a runnable every 500 ms while mDoAnimation is true.
 */
package com.ralvirex.premium.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiPro;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.BookingOffer;
import com.ralvirex.premium.taxipro.model.entities.Offer;
import com.ralvirex.premium.taxipro.model.gson.GsonHelper;
import com.ralvirex.premium.taxipro.model.requests.GetBookingRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.GetBookingResponse;
import com.ralvirex.premium.util.AppStateController;
import com.ralvirex.premium.view.DrawableExtensions;

import org.apache.http.util.EncodingUtils;

public class ThreeDSecureFragment extends OverlayFragment {

    /**
     * Argument key whose value is the JSON of an Offer, parsed in onCreateView.
     */
    public static final String BOOKING_OFFER_KEY = "BOOKING_OFFER_KEY";

    private View mRootView;
    private WebView mWebView;
    private BookingOffer mBookingOffer;
    private Offer mOffer;

    private TextView mProgress;
    private Drawable[] mProgressImages;
    /**
     * Index of the next frame in mProgressImages, cycling through 0 to 3.
     */
    private int mAnimCounter = 0;
    /**
     * mDoAnimation asks the loop to keep running, and mIsLooping records that a runnable is
     * already scheduled, so showConnecting never posts a second one.
     */
    private static boolean mDoAnimation = false;
    private static boolean mIsLooping = false;

    private static Handler handler = new Handler();

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag makes the runnable stop rescheduling on its next tick, and mIsLooping
        // then drops to false.
        mDoAnimation = false;
    }

    private WebViewClient client = new WebViewClient() {
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // Each page start hides the WebView and starts the animation, unless the animation is
            // already running.
            showConnecting();
            super.onPageStarted(view, url, favicon);
        }

        public void onPageFinished(WebView view, String url) {

            // Pages on ralvirex.net other than the info page are left hidden; the info page and any
            // external page are made visible.
            if (url.contains("ralvirex.net") && !url.contains(TaxiProApp.getConfig().THREE_D_SECURE_INFO_URL)) {
                // Form generated page loaded, can now see contents.
            } else {
                // Info page loaded, has continue button
                showWebView();
            }
            // Visibility is settled first, then the URL decides the outcome: failure and leave,
            // booking lookup, or nothing.
            if (url.contains("termurl")) {
                Toast.makeText(getActivity(), R.string.authentication_failed, Toast.LENGTH_LONG).show();
                getActivity().onBackPressed();
            } else if (url.contains("ViewBooking")) {
                GetBookingRequest req = new GetBookingRequest();
                req.setBookingId(mBookingOffer.getBookingId());

                TaxiProApp.getCommunicator().makeRequest(req, new Action<BaseResponse>() {
                    @Override
                    public void run(BaseResponse value) {
                        // On a null or failed response nothing happens and the current page stays
                        // shown.
                        if (value != null && value.isSuccess()) {
                            GetBookingResponse response = (GetBookingResponse) value;
                            String bookingRef = response.getResult().getBooking().getBookingReference();
                            // The reference is set on mBookingOffer, which is the object inside
                            // mOffer unless setBookingOffer replaced it, so showBookingComplete
                            // only sees it through mOffer in the first case.
                            mBookingOffer.setBookingReference(bookingRef);
                            ((TaxiPro)getActivity()).showBookingComplete(mOffer);
                        }
                    }
                });
            }
            super.onPageFinished(view, url);
        }

    };

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The fragment's arguments must hold BOOKING_OFFER_KEY, set by whoever creates it.
        mOffer = GsonHelper.get().fromJson(args.getString(BOOKING_OFFER_KEY), Offer.class);
        mBookingOffer = mOffer.getOffer();

        mRootView = inflater.inflate(R.layout.fragment_three_d_secure, container, false);


        mWebView = (WebView) mRootView.findViewById(R.id.wvCcThreeDSecure);
        mWebView.setWebViewClient(client);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        // The first page loaded; when it finishes, onPageFinished makes the WebView visible.
        mWebView.loadUrl(TaxiProApp.getConfig().THREE_D_SECURE_INFO_URL);

        mRootView.findViewById(R.id.btnThreeDSecureContinue).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // hide the continue button.
                v.setVisibility(View.GONE);

                // The button is hidden even with no booking offer, in which case nothing further
                // loads.
                if (mBookingOffer != null) {
                    load3DSecurePage();
                }
            }
        });


        mProgress = (TextView) mRootView.findViewById(R.id.tvCcThreeDSecureConnecting);
        // Four frames of the same 70x70 progress drawable, drawn at steps 1 to 4.
        mProgressImages = new Drawable[4];
        mProgressImages[0] = DrawableExtensions.getProgress(getActivity(), 70, 70, 16, 8, R.color.emphasis, 1);
        mProgressImages[1] = DrawableExtensions.getProgress(getActivity(), 70, 70, 16, 8, R.color.emphasis, 2);
        mProgressImages[2] = DrawableExtensions.getProgress(getActivity(), 70, 70, 16, 8, R.color.emphasis, 3);
        mProgressImages[3] = DrawableExtensions.getProgress(getActivity(), 70, 70, 16, 8, R.color.emphasis, 4);

        return mRootView;
    }

    /**
     * onCreateView sets mBookingOffer from mOffer, so a value set here before the view is created
     * is overwritten.
     */
    public void setBookingOffer(BookingOffer b) {
        mBookingOffer = b;
    }

    private void load3DSecurePage() {
        String PaReq = mBookingOffer.getSagePay3DAuth().getPaReq();
        // Backslashes are stripped from all three values, so "a\/b" becomes "a/b".
        PaReq = PaReq.replace("\\", "");
        // Spaces become "%2b", the percent-encoded form of '+', so "ab cd" is sent as "ab%2bcd";
        // PaReq is not encoded any further.
        PaReq = PaReq.replace(" ", "%2b");

        String AcsUrl = mBookingOffer.getSagePay3DAuth().getAcsUrl();
        AcsUrl = AcsUrl.replace("\\", "");
        String threeDSecurePostPage = mBookingOffer.getSagePay3DAuth().getThreeDSecurePostPage();
        threeDSecurePostPage = threeDSecurePostPage.replace("\\", "");
        // The form body is built by hand; AcsUrl is URL-encoded, so that the separators of a query
        // in it stay inside its field.
        byte[] post = EncodingUtils.getBytes(String.format("PaReq=%s&AcsUrl=%s", PaReq, Uri.encode(AcsUrl)), "UTF-8");
        mWebView.postUrl(threeDSecurePostPage, post);
    }

    private void showWebView() {
        // The loop stops at its next tick rather than at once.
        mDoAnimation = false;
        mProgress.setVisibility(View.INVISIBLE);
        mWebView.setVisibility(View.VISIBLE);
    }

    private void showConnecting() {
        // Repeated page starts while the animation runs leave the counter and views alone.
        if (mDoAnimation == false) {
            mAnimCounter = 0;
            mDoAnimation = true;
            mProgress.setCompoundDrawables(null, null, null, mProgressImages[0]);
            mProgress.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.INVISIBLE);
            // mIsLooping stays true until a tick sees mDoAnimation false, so restarting within
            // that 500 ms reuses the running loop instead of posting another.
            if (mIsLooping == false) {
                handler.post(connectingAnimation);
                mIsLooping = true;
            }
        }
    }

    private Runnable connectingAnimation = new Runnable()
    {
        public void run()
        {
            // Post-increment shows the current frame and then advances: at counter 3 it shows
            // frame 3, becomes 4 and is reset to 0.
            mProgress.setCompoundDrawables(null, null, null, mProgressImages[mAnimCounter++]);

            if (mAnimCounter > 3) {
                mAnimCounter = 0;
            }
            if (mDoAnimation) {
                handler.postDelayed(connectingAnimation, 500);
                mIsLooping = true;
            } else {
                mIsLooping = false;
            }
        }
    };

    /**
     * Gets the main activity for the app.
     * @return TaxiPro activity
     */
    private TaxiPro getTaxiProActivity() {
        return (TaxiPro) getActivity();
    }

    @Override
    public void goBack() {
        // Pops this fragment off the back stack and returns the app state to PLACE_BOOKING.
        getTaxiProActivity().getSupportFragmentManager().popBackStack();
        getTaxiProActivity().getAppStateController().setAppState(AppStateController.AppState.PLACE_BOOKING);
    }

}
