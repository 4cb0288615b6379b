/*
 * Adapts booking accounts to rows from the given layout, each showing the account name in text1
 * and wiring btnDeleteAccount to an optional listener. getView reuses recycled rows and rebinds
 * both the text and the click handler on every call, so a row always reports the position and
 * account it currently shows.
 */
package com.ralvirex.premium.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.taxipro.model.entities.Account;

import java.util.List;

/**
 * The booking accounts list: each row shows the account name and a delete button that reports
 * the row to the delete listener.
 */
public class AccountsAdapter extends ArrayAdapter<Account> {

    public interface OnDeleteClickListener {
        void onDeleteClick(int position, Account item);
    }

    /**
     * Layout inflated for new rows; getView expects it to hold text1 and btnDeleteAccount.
     */
    private final int mLayout;
    private OnDeleteClickListener mOnDeleteClickListener;

    public AccountsAdapter(Context context, int layout, List<Account> accounts) {
        super(context, layout, accounts);
        mLayout = layout;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        mOnDeleteClickListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
        }
        final Account account = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(account.getAccountName());
        // Set anew on each bind so a recycled row does not report the position it last showed.
        view.findViewById(R.id.btnDeleteAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before a listener is set are ignored.
                if (mOnDeleteClickListener != null) {
                    mOnDeleteClickListener.onDeleteClick(position, account);
                }
            }
        });
        return view;
    }
}
