/*
 * Lists the user's credit cards, lets a swipe delete one and a tap make it the default, and passes
 * the add button on to the parent inlay. onCreateView builds the adapter and the list callbacks,
 * and it takes the card helper from the host activity. onResume reloads the list and asks the
 * helper for the default card. A swiped card leaves the adapter at once, and the delete response
 * then either keeps it gone or puts it back in its old place. A tap sets the isForIPhone flag on
 * the tapped card alone before the set-default request is sent.
 */
package com.ralvirex.premium.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiPro;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.CreditCard;
import com.ralvirex.premium.taxipro.model.requests.BaseRequest;
import com.ralvirex.premium.taxipro.model.requests.DeleteCreditCardRequest;
import com.ralvirex.premium.taxipro.model.requests.SetDefaultCreditCardRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.util.CreditCardHelper;
import com.ralvirex.premium.view.CreditCardAdapter;
import com.ralvirex.premium.view.EnhancedListView;

public class CcFragmentInlayList extends CcFragmentInlay implements View.OnClickListener, CreditCardAdapter.OnRefreshCompleteListener, CreditCardHelper.OnJudoCardAddedListener

{
    private ProgressBar     mProgressBar;
    private View            mCcEmptyListView;
    private EnhancedListView mCcListView;
    private CreditCardAdapter mCcAdapter;
    private Button          mAddCcBtn;
    /**
     * Card removed by the latest swipe. performDelete copies it to a local, so a second swipe
     * before the first reply cannot change which card is restored.
     */
    private CreditCard      mDeletedCc = null;
    private CreditCardHelper mCreditCardHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_cc_list_inlay, container, false);

        mProgressBar = (ProgressBar)root.findViewById(R.id.progress);
        // Stays visible until the adapter reports onRefreshComplete.
        mProgressBar.setVisibility(View.VISIBLE);

        mCcEmptyListView = root.findViewById(R.id.lblNoCc);

        mCcAdapter = new CreditCardAdapter(getActivity());
        mCcAdapter.setOnRefreshCompleteListener(this);

        mCcListView = (EnhancedListView)root.findViewById(R.id.listCc);
        mCcListView.setAdapter(mCcAdapter);
        mCcListView.setOnItemClickListener(mCcItemClickListener);
        mCcListView.setShouldSwipeCallback(new EnhancedListView.OnShouldSwipeCallback() {
            @Override
            public boolean onShouldSwipe(EnhancedListView listView, int position) {
                // With several cards, the one carrying the isForIPhone flag cannot be swiped away,
                // while a single card can always be swiped. Example: with two cards and the second
                // flagged, position 0 gives true and position 1 gives false.
                boolean shouldSwipe = false;
                CreditCardAdapter adapter = ((CreditCardAdapter) listView.getAdapter());

                int numItems = adapter.getCount();
                if (numItems > 1 && !adapter.getItem(position).isForIPhone())
                    shouldSwipe = true;
                if (numItems == 1)
                    shouldSwipe = true;

                return shouldSwipe;
            }
        });
        mCcListView.setDismissCallback(new EnhancedListView.OnDismissCallback() {
            @Override
            public EnhancedListView.Undoable onDismiss(EnhancedListView listView, int reverseSortedPosition) {
                // The same index goes to performDelete, so a failed delete reinserts the card
                // where it was.
                mDeletedCc = mCcAdapter.getItem(reverseSortedPosition);
                mCcAdapter.remove(mDeletedCc);

                DeleteCreditCardRequest request = new DeleteCreditCardRequest();
                request.setCreditCardId(mDeletedCc.getId());
                performDelete(request, reverseSortedPosition);

                return null;
            }
        });
        mCcListView.setSwipingLayout(R.id.rlCcItemContainer);
        mCcListView.enableSwipeToDismiss();
        mCcListView.setSwipeDirection(EnhancedListView.SwipeDirection.BOTH);
        mCcListView.setEmptyView(mCcEmptyListView);

        mAddCcBtn = (Button)root.findViewById(R.id.btnAddCc);
        mAddCcBtn.setOnClickListener(this);

        // The host activity must be a TaxiPro, or this cast throws ClassCastException.
        mCreditCardHelper = ((TaxiPro)getActivity()).getCreditCardHelper();
        // Lets a card added through the helper trigger a list reload here.
        mCreditCardHelper.setOnJudoCardAddedListener(this);

        return root;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs every time the fragment resumes, so both the list and the default card are reloaded
        // then.
        mCcAdapter.refreshList();
        mCreditCardHelper.doDefaultCreditCardRequest(null);
    }

    /**
     * A card that the server doesn't delete goes back in its place in the list.
     */
    private void performDelete(BaseRequest request, final int position)
    {
        // Captured now because mDeletedCc is a shared field that a later swipe may overwrite
        // before this reply arrives.
        final CreditCard deleted = mDeletedCc;
        TaxiPro.showProgressDialog(true);
        TaxiProApp.getCommunicator().makeRequest(request, new Action<BaseResponse>() {
            @Override
            public void run(BaseResponse value) {
                // mCcAdapter is set only in onCreateView. Without it the list steps are skipped,
                // but the progress dialog is still dismissed.
                if (mCcAdapter != null)
                {
                    // A missing response counts as a failure, the same as an unsuccessful one.
                    if (value == null || !value.isSuccess())
                    {
                        mCcAdapter.insert(deleted, position);
                        TaxiPro.handleServerError(value);
                    }
                    else if (mCcAdapter.getCount() == 0)
                        mCreditCardHelper.invalidate();

                    mCcAdapter.notifyDataSetChanged();
                }
                TaxiPro.dismissProgressDialog();
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btnAddCc)
            getParentInstance().proceed();
    }

    @Override
    public void onRefreshComplete(int numberOfItems)
    {
        // The count is not used here; an empty list is shown through the empty view set in
        // onCreateView.
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onJudoCardAdded()
    {
        mCcAdapter.refreshList();
    }

    private AdapterView.OnItemClickListener mCcItemClickListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Clearing every card first leaves the tapped card as the only one flagged, and that
            // flag is what the swipe rule checks.
            for (int i = 0; i < mCcAdapter.getCount(); i++) {
                CreditCard cc = mCcAdapter.getItem(i);
                cc.setForIPhone(false);
            }

            final CreditCard cc = mCcAdapter.getItem(position);
            cc.setForIPhone(true);

            TaxiPro.showProgressDialog(false);
            SetDefaultCreditCardRequest defaultCcReq = new SetDefaultCreditCardRequest();
            defaultCcReq.setCreditCardId(cc.getId());
            TaxiProApp.getCommunicator().makeRequest(defaultCcReq, new Action<BaseResponse>() {
                @Override
                public void run(BaseResponse value) {
                    // On success the helper reloads the default card, and the list keeps the flags
                    // set above.
                    if (value != null && value.isSuccess())
                        mCreditCardHelper.doDefaultCreditCardRequest(null);
                    else
                        // The default changed here only: the server's list shows the one it keeps.
                        mCcAdapter.refreshList();
                    TaxiPro.dismissProgressDialog();
                }
            });
        }
    };
}
