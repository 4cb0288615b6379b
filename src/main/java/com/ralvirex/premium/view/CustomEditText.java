package com.ralvirex.premium.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

/**
 * An EditText that tells its listener when the back key is pressed while it has the keyboard,
 * before the keyboard handles the key.
 */
public class CustomEditText extends AppCompatEditText {

    public interface OnBackPressedListener {
        void onBackPressed(View v);
    }

    private OnBackPressedListener mOnBackPressedListener;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        mOnBackPressedListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mOnBackPressedListener != null) {
            mOnBackPressedListener.onBackPressed(this);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
