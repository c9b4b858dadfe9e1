/*
 * Adds a tap-to-clear icon to a text field, placed in the right compound drawable slot. The icon
 * shows only while the field has focus and holds text, and both text changes and focus changes
 * update it. A touch released over the right padding area clears the text and tells the
 * OndelTouched listener, if one is set. setnextedit makes the keyboard action move focus to
 * another field.
 */
package com.calribex.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * EditText with a clear icon on the right, shown while it has focus and text. Tapping the icon
 * empties the field and tells the OndelTouched listener.
 */
public class XmwEditText extends EditText {

    /** Told when the clear icon empties the field. */
    public interface OndelTouched {
        void onItemOntouch();
    }

    private Drawable clear;
    private OndelTouched ondelTouched;

    public XmwEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clear = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // The icon is 1.5 times the text size, for example 60 px for 40 px text; setBounds is
        // needed because setCompoundDrawables draws at the drawable's own bounds.
        int size = (int) (getTextSize() * 1.5f);
        clear.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing and setText both pass through here, so emptying the field also hides the
                // icon.
                setClearDrawableVisible(hasFocus() && s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setClearDrawableVisible(focused && length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getTotalPaddingRight includes the right drawable's width, so this matches only a release
        // over the icon strip while the icon is showing.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
            if (ondelTouched != null) {
                ondelTouched.onItemOntouch();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setClearDrawableVisible(boolean visible) {
        Drawable[] d = getCompoundDrawables();
        // The left, top and bottom drawables are kept, and only the right slot changes.
        setCompoundDrawables(d[0], d[1], visible ? clear : null, d[3]);
    }

    public void setOndelTouched(OndelTouched ondelTouched) {
        this.ondelTouched = ondelTouched;
    }

    /** The keyboard's "next" key moves the focus to the given field. */
    public void setnextedit(final EditText next) {
        setImeOptions(EditorInfo.IME_ACTION_NEXT);
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action moves the focus, not only next, and returning true marks the
                // action as handled.
                next.requestFocus();
                return true;
            }
        });
    }
}
