/*
 * Keeps the user's current promotion in a static cache. The cache is backed by a private
 * SharedPreferences file that holds the code, the promotion id and an optional booking id.
 * applyPromoCode fetches the user's promotions from the server, stamps each with the entered code
 * and sends them for prevalidation. The two-argument form then saves each returned promotion whose
 * reason is empty through setPromoCode. checkForPromoCode reapplies a stored code only while no
 * booking id is held, and setPromoBookingId, resetBookingId and removePromoCode link, unlink or
 * erase that code by booking id.
 */
package com.ralvirex.premium.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.Info;
import com.ralvirex.premium.taxipro.model.entities.PromotionDetail;
import com.ralvirex.premium.taxipro.model.requests.UserPromotionsRequest;
import com.ralvirex.premium.taxipro.model.requests.ValidateUserPromotionsRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.UserPromotionsResponse;
import com.ralvirex.premium.taxipro.model.respsonses.ValidateUserPromotionsResponse;

import java.util.ArrayList;
import java.util.List;

public class PromotionsTool {
    private static final String PROMOTIONS_SHARED_PREFERENCES = "PROMO_PREFS";
    private static final String PROMOTIONS_ID_KEY = "PROMO_ID";
    private static final String PROMOTIONS_PROMOTION_ID_KEY = "PROMOTION_ID";
    private static final String PROMOTIONS_BOOKING_ID_KEY = "PROMO_BOOKING_REF";
    public static final String NO_PROMOTION_CODE = "";
    public static final int NO_PROMO_ID = -1;
    public static final int NO_BOOKING_ID = -1;
    /**
     * In-memory copy of the current promotion; getPromo fills it lazily from the preferences, and
     * setPromo or setPromoCode replace it.
     */
    private static PromotionDetail PROMO = null;

    /**
     * Rebuilds the promotion from preferences only when the cache is null and a code key exists;
     * once the cache is set it is returned without rereading the file. Uses the application
     * instance, so no activity context is needed.
     */
    public static PromotionDetail getPromo() {
        SharedPreferences sp = TaxiProApp.getInstance().getSharedPreferences(PROMOTIONS_SHARED_PREFERENCES, Context.MODE_PRIVATE);

        if (PROMO == null && sp.contains(PROMOTIONS_PROMOTION_ID_KEY)) {
            String promo_code = sp.getString(PROMOTIONS_PROMOTION_ID_KEY, NO_PROMOTION_CODE);
            int promo_id = sp.getInt(PROMOTIONS_ID_KEY, NO_PROMO_ID);

            PROMO = new PromotionDetail();
            PROMO.setPromotionDetails(promo_code);
            PROMO.setPromotionId(promo_id);

            // A stored code equal to NO_PROMOTION_CODE counts as no promotion, so the half-built
            // object is dropped and null is returned.
            if (PROMO.getPromotionDetails().equals(NO_PROMOTION_CODE)) {
                PROMO = null;
            }
        }

        return PROMO;
    }

    public static void setPromo(PromotionDetail promo) { PROMO = promo; }

    /**
     * Sends the stamped promotions with the prevalidate flag set and passes the server's response
     * straight to the caller's callback.
     */
    private static void validatePromoCode(Context activity, List<PromotionDetail> promo_list, Action<BaseResponse> on_complete) {
        ValidateUserPromotionsRequest request = new ValidateUserPromotionsRequest();
        request.setPromotions(promo_list);
        request.setPrevalidate(true);
        TaxiProApp.getCommunicator().makeRequest(request, on_complete);
    }

    /**
     * Chains two requests: the user's promotions are fetched, then validated. The callback gets
     * null if the first request fails or returns nothing, otherwise the validation response.
     */
    public static void applyPromoCode(final Context activity, final String code, final Action<BaseResponse> on_complete) {
        UserPromotionsRequest request = new UserPromotionsRequest();
        TaxiProApp.getCommunicator().makeRequest(request, new Action<BaseResponse>() {
            @Override
            public void run(BaseResponse value) {
                UserPromotionsResponse response = (UserPromotionsResponse) value;

                if (response == null || !response.isSuccess()) {
                    on_complete.run(null);
                } else {
                    // Récupération de la liste des promotions
                    List<PromotionDetail> promotions = response.getResult().getPromotions();
                    List<PromotionDetail> promo_list = new ArrayList<>();

                    for (PromotionDetail pd : promotions) {
                        // Each server promotion has its details overwritten with the typed code,
                        // so the code travels with the validation request and is what setPromoCode
                        // later stores.
                        pd.setPromotionDetails(code);
                        promo_list.add(pd);
                    }

                    // Check côté serveur / validation
                    if (promo_list.size() > 0) {
                        validatePromoCode(activity, promo_list, on_complete);
                    } else {
                        // With no promotions to validate, no second request is made; a locally
                        // built response marked SUCCESS goes to the callback instead.
                        ValidateUserPromotionsResponse dummy_response = new ValidateUserPromotionsResponse();
                        dummy_response.getResult().getInfo().setStatus(Info.RESULT_STATUS.SUCCESS);
                        on_complete.run(dummy_response);
                    }
                }
            }
        });
    }

    /**
     * Applies a code and persists the outcome; a null or failed response stores nothing.
     */
    public static void applyPromoCode(final Context activity, final String code) {
        Action<BaseResponse> ValidationResponse = new Action<BaseResponse>() {
            @Override
            public void run(BaseResponse value) {
                if (value == null || !value.isSuccess()) {
                    // Erreur
                } else {
                    ValidateUserPromotionsResponse response = (ValidateUserPromotionsResponse) value;
                    List<PromotionDetail> promo_list = response.getResult().getPromotions();

                    for (PromotionDetail pd : promo_list) {
                        // Only promotions returned with an empty reason are saved, each through
                        // setPromoCode, so if several qualify the last one becomes the current
                        // promotion.
                        if (pd.getReason().equals("")) {
                            pd.setPromotionDetails(code);
                            setPromoCode(activity, pd);
                        }
                    }
                }
            }
        };

        applyPromoCode(activity, code, ValidationResponse);
    }

    /**
     * Returns the stored code when it was resubmitted, otherwise NO_PROMOTION_CODE. The
     * resubmission is asynchronous, so a returned code does not mean validation has finished.
     */
    public static String checkForPromoCode(Context activity) {
        SharedPreferences sp = activity.getSharedPreferences(PROMOTIONS_SHARED_PREFERENCES, activity.MODE_PRIVATE);

        // Réutilisation PROMO Code seulement si pas de booking id en attente de back-end
        String promo_code = sp.getString(PROMOTIONS_PROMOTION_ID_KEY, NO_PROMOTION_CODE);

        // A stored booking id means the code is tied to a booking still pending, so it is not
        // reused.
        if (!promo_code.equals(NO_PROMOTION_CODE) && sp.getInt(PROMOTIONS_BOOKING_ID_KEY, NO_BOOKING_ID) == NO_BOOKING_ID) {
            applyPromoCode(activity, promo_code);
        } else {
            promo_code = NO_PROMOTION_CODE;
        }

        return promo_code;
    }

    public static float getDiscount() {
        // Zero when no promotion is active, otherwise the amount carried by the cached promotion.
        return (getPromo() != null) ? getPromo().getAmountToDeduct() : 0.0f;
    }

    /**
     * Links the stored code to a booking, so checkForPromoCode stops reusing it until
     * resetBookingId or removePromoCode is called with this same id.
     */
    public static void setPromoBookingId(Context activity, int booking_id) {
        SharedPreferences sp = activity.getSharedPreferences(PROMOTIONS_SHARED_PREFERENCES, activity.MODE_PRIVATE);
        SharedPreferences.Editor editPreferences = sp.edit();
        editPreferences.putInt(PROMOTIONS_BOOKING_ID_KEY, booking_id);
        editPreferences.apply();
    }

    public static void setPromoCode(Context activity, PromotionDetail pd) {
        SharedPreferences sp = activity.getSharedPreferences(PROMOTIONS_SHARED_PREFERENCES, activity.MODE_PRIVATE);
        SharedPreferences.Editor editPreferences = sp.edit();
        editPreferences.putString(PROMOTIONS_PROMOTION_ID_KEY, pd.getPromotionDetails());
        editPreferences.putInt(PROMOTIONS_ID_KEY, pd.getPromotionId());
        // A newly applied code starts unlinked from any earlier booking.
        editPreferences.remove(PROMOTIONS_BOOKING_ID_KEY);
        editPreferences.apply();
        // The cache is replaced as well, since getPromo returns a non-null cache without rereading
        // the file.
        PromotionsTool.setPromo(pd);
    }

    /**
     * Unlinks the code only when the stored booking id matches; the code itself stays, so
     * checkForPromoCode may reuse it.
     */
    public static void resetBookingId(Context activity, int booking_id) {
        SharedPreferences sp = activity.getSharedPreferences(PROMOTIONS_SHARED_PREFERENCES, activity.MODE_PRIVATE);

        if (sp.getInt(PROMOTIONS_BOOKING_ID_KEY, NO_BOOKING_ID) == booking_id) {
            SharedPreferences.Editor editPreferences = sp.edit();
            editPreferences.remove(PROMOTIONS_BOOKING_ID_KEY);
            editPreferences.apply();
        }
    }

    /**
     * Erases the whole preference file and the cache when the booking id matches. Passing
     * NO_BOOKING_ID also matches when no booking was stored, because getInt falls back to that
     * value.
     */
    public static void removePromoCode(Context activity, int booking_id) {
        SharedPreferences sp = activity.getSharedPreferences(PROMOTIONS_SHARED_PREFERENCES, activity.MODE_PRIVATE);

        if (sp.getInt(PROMOTIONS_BOOKING_ID_KEY, NO_BOOKING_ID) == booking_id) {
            PromotionsTool.setPromo(null);
            SharedPreferences.Editor editPreferences = sp.edit();
            editPreferences.clear();
            editPreferences.apply();
        }
    }
}
