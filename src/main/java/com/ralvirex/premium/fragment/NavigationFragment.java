package com.ralvirex.premium.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiProApp;

/**
 * The navigation drawer's menu. The host activity fills a menu in onCreateNavigationMenu; each
 * visible item becomes a row (title, condensed title when it differs, and the item's action view),
 * and a tapped row is reported with the item's id. The back row above the list reports mnuBack.
 * The bottom bar's share, call and log in/out buttons go to the listener the host sets.
 */
public class NavigationFragment extends Fragment implements View.OnClickListener {

    /**
     * Implemented by the host activity.
     */
    public interface NavigationItemSelected {
        void onCreateNavigationMenu(Menu menu);

        void onNavigationItemSelected(int id);
    }

    private MenuBuilder mMenu;
    private LinearLayout mItemsLayout;
    private View mBackBtn;
    private boolean mShowBack = false;
    private View.OnClickListener mBottomMenuListener;
    private View mBottomMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_navigation, container, false);

        mItemsLayout = (LinearLayout) rootView.findViewById(R.id.llNavigationItems);
        mBackBtn = rootView.findViewById(R.id.mnuBack);
        mBackBtn.setOnClickListener(this);
        mBackBtn.setVisibility(mShowBack ? View.VISIBLE : View.GONE);
        mBottomMenu = rootView.findViewById(R.id.llNavigationBottomBar);
        setBottomMenuOnClickListener(mBottomMenuListener);

        // Built with the activity's context, so action layouts inflate with its theme and their
        // onClick handlers reach the activity.
        mMenu = new MenuBuilder(getActivity());
        invalidateMenu();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mItemsLayout = null;
        mBackBtn = null;
        mBottomMenu = null;
    }

    /**
     * Asks the host to fill the menu again and rebuilds the rows. Before the view exists this does
     * nothing; onCreateView builds the rows then.
     */
    public void invalidateMenu() {
        if (mItemsLayout == null) {
            return;
        }

        mMenu.clear();
        ((NavigationItemSelected) getActivity()).onCreateNavigationMenu(mMenu);

        ((TextView) mBottomMenu.findViewById(R.id.btn_menu_log_in_out)).setText(
                TaxiProApp.getSession().LOGIN == null ? R.string.navigation_login : R.string.logout);

        mItemsLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < mMenu.size(); i++) {
            MenuItem item = mMenu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }

            View row = inflater.inflate(R.layout.list_item_navigation, mItemsLayout, false);
            TextView title = (TextView) row.findViewById(R.id.lblNavigationTitle);
            title.setText(item.getTitle());
            title.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);

            CharSequence condensed = item.getTitleCondensed();
            if (condensed != null && !condensed.toString().equals(String.valueOf(item.getTitle()))) {
                TextView summary = (TextView) row.findViewById(R.id.lblNavigationSummary);
                summary.setText(condensed);
                summary.setVisibility(View.VISIBLE);
            }

            View actionView = item.getActionView();
            if (actionView != null) {
                if (actionView.getParent() != null) {
                    ((ViewGroup) actionView.getParent()).removeView(actionView);
                }
                ((FrameLayout) row.findViewById(R.id.frmNavigationAction)).addView(actionView);
            }

            row.setTag(item.getItemId());
            row.setEnabled(item.isEnabled());
            row.setOnClickListener(this);
            mItemsLayout.addView(row);
        }
    }

    public void setBottomMenuOnClickListener(View.OnClickListener listener) {
        mBottomMenuListener = listener;
        if (mBottomMenu != null) {
            mBottomMenu.findViewById(R.id.btn_menu_share).setOnClickListener(listener);
            mBottomMenu.findViewById(R.id.btn_menu_call).setOnClickListener(listener);
            mBottomMenu.findViewById(R.id.btn_menu_log_in_out).setOnClickListener(listener);
        }
    }

    public void showBackButton() {
        mShowBack = true;
        if (mBackBtn != null) {
            mBackBtn.setVisibility(View.VISIBLE);
        }
    }

    public void hideBackButton() {
        mShowBack = false;
        if (mBackBtn != null) {
            mBackBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId() == R.id.mnuBack ? R.id.mnuBack : (Integer) v.getTag();
        ((NavigationItemSelected) getActivity()).onNavigationItemSelected(id);
    }
}
