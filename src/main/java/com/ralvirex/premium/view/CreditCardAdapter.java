/*
 * Backs a ListView of the user's saved credit cards. refreshList empties the list, requests the
 * cards from the server through the app's communicator, appends the result, and then notifies the
 * view and the optional refresh listener. getView recycles rows through a ViewHolder and shows a
 * brand icon from the card type, a grouped or masked number, an optional description and a checked
 * state from isForIPhone. remove and insert edit the list in place and redraw it.
 */
package com.ralvirex.premium.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.CreditCard;
import com.ralvirex.premium.taxipro.model.requests.GetCreditCardsRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.GetCreditCardsResponse;
import com.ralvirex.premium.util.CreditCardHelper;

import java.util.ArrayList;
import java.util.List;

public class CreditCardAdapter extends BaseAdapter {
    private List<CreditCard> mData;
    private Context mContext;
    /**
     * Optional; when it is null, refreshes finish without a callback.
     */
    OnRefreshCompleteListener mRefreshListener;

    public CreditCardAdapter(Context c) {
        mContext = c;
        mData = new ArrayList<>();
    }

    public void setOnRefreshCompleteListener(OnRefreshCompleteListener l) {
        mRefreshListener = l;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public CreditCard getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids shift when cards are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Rows are inflated and their child views looked up once; recycled views reuse the
        // ViewHolder stored in their tag.
        if (view == null) {

            view = inflater.inflate(R.layout.list_item_cc, viewGroup, false);

            ViewHolder vh = new ViewHolder();
            vh.mCcType = (ImageView) view.findViewById(R.id.imgCcType);
            vh.mCcNumber = (TextView) view.findViewById(R.id.lblCcNumber);
            vh.mCcDescription = (TextView) view.findViewById(R.id.lblCcDescription);

            view.setTag(vh);
        }

        ViewHolder vh = (ViewHolder) view.getTag();
        CreditCard cc = mData.get(i);

        Bitmap ccTypeBitmap = getCcTypeBitmap(cc.getCreditCardType());
        vh.mCcType.setImageBitmap(ccTypeBitmap);
        vh.mCcNumber.setText(formatCreditCardNumber(cc.getNumber()));

        String ccDescription = cc.getDescription();

        // A null or empty description is hidden with GONE, so the row leaves no space for it.
        if (ccDescription != null && !ccDescription.isEmpty()) {
            vh.mCcDescription.setText(ccDescription);
            vh.mCcDescription.setVisibility(View.VISIBLE);
        } else {
            vh.mCcDescription.setVisibility(View.GONE);
        }

        ((ListView) viewGroup).setItemChecked(i, cc.isForIPhone());

        return view;
    }

    public void refreshList() {
        // Clearing first shows an empty list while the request is pending; the server result is
        // then appended, not merged.
        mData.clear();
        notifyDataSetChanged();

        GetCreditCardsRequest request = new GetCreditCardsRequest();
        TaxiProApp.getCommunicator().makeRequest(request, new Action<BaseResponse>() {
            @Override
            public void run(BaseResponse value) {
                // If the request was successful, get the data
                if (value != null && value.isSuccess()) {

                    GetCreditCardsResponse ccResponse = (GetCreditCardsResponse) value;

                    mData.addAll(ccResponse.getResult().getCreditCards());

                    if (mRefreshListener != null) {
                        mRefreshListener.onRefreshComplete(mData.size());
                    }
                }

                //refresh UI
                notifyDataSetChanged();
                // Runs after every response, failures included; after a failed request the count
                // reflects the list emptied at the start.
                if (mRefreshListener != null) {
                    mRefreshListener.onRefreshComplete(mData.size());
                }
            }
        });
    }

    /**
     * Maps the card type name to a brand image. A null or unrecognised name becomes UNKNOWN, and
     * any type without a case here returns null, which leaves the icon empty.
     */
    private Bitmap getCcTypeBitmap(String creditCardTypeString) {

        CreditCardHelper.CreditCardTypes ccType;
        try {
            ccType = CreditCardHelper.CreditCardTypes.valueOf(creditCardTypeString);
        } catch (NullPointerException | IllegalArgumentException ex) {
            ccType = CreditCardHelper.CreditCardTypes.UNKNOWN;
        }
        Bitmap b = null;

        switch (ccType) {
            case VISA:
            case DELTA:
            case UKE:
                b = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.visa);
                break;

            case MC:
            case MCDEBIT:
                b = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.mastercard);
                break;

            case AMEX:
                b = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.amex);
                break;

            case DC:
                b = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.discover);
                break;

            case JCB:
                b = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.jcb);
                break;
        }

        return b;
    }

    private String formatCreditCardNumber(String creditCardNum) {

        String formattedNum = "";

        // When this config flag is set, the stored number is appended after three masked groups,
        // so it is expected to hold only the trailing digits.
        if (TaxiProApp.getConfig().JUDO_PAY_ENABLED) {
            formattedNum = "XXXX-XXXX-XXXX-" + creditCardNum;

        } else {
            // Cuts the number into dash-joined groups of four, with a shorter last group when
            // needed. Example: "1234567890123456" gives "1234-5678-9012-3456", "123456" gives
            // "1234-56", and "1234" gives "1234" with no dash.
            int start = 0, end = 4, len = creditCardNum.length();
            boolean lastRun = false;

            while (!lastRun) {
                // The final group is clamped to the string's end, which also ends the loop; an
                // empty number yields an empty result.
                if (end >= len) {
                    //last run
                    lastRun = true;
                    end = len;
                }

                formattedNum += creditCardNum.substring(start, end);
                if (!lastRun) {
                    formattedNum += "-";
                }

                start = end;
                end += 4;
            }
        }

        return formattedNum;
    }

    public void remove(CreditCard c) {
        mData.remove(c);
        notifyDataSetChanged();
    }

    public void insert(CreditCard c, int idx) {
        mData.add(idx, c);
        notifyDataSetChanged();
    }

    /**
     * Caches a row's child views so getView skips findViewById for recycled rows.
     */
    class ViewHolder {
        public ImageView mCcType;
        public TextView mCcNumber;
        public TextView mCcDescription;
    }

    /**
     * Receives the number of cards held after a refresh.
     */
    public interface OnRefreshCompleteListener {
        public void onRefreshComplete(int credCardListCount);
    }
}
