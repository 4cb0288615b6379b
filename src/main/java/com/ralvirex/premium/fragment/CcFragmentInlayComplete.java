package com.ralvirex.premium.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvirex.premium.R;

/**
 * The last card step: tells the user the card was added; its button moves CcFragment on, which
 * leaves the card screens.
 */
public class CcFragmentInlayComplete extends CcFragmentInlay implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cc_complete_inlay, container, false);
        rootView.findViewById(R.id.btnCcCompleteDone).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        getParentInstance().proceed();
    }
}
