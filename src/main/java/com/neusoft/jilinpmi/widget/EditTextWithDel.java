/*
 * Adds a clear icon to an EditText. A TextWatcher and onFocusChanged decide whether the icon
 * shows, setDelIconVisible puts it into the right compound drawable slot, and onTouchEvent clears
 * the text when a touch is released over that slot. The watcher forwards every callback to the
 * optional DelEditTextChangedListener, so callers listen through it.
 */
package com.neusoft.jilinpmi.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示（系统的）清除图标，点击图标清空内容。
 * 文字变化通过 DelEditTextChangedListener 通知。
 */
public class EditTextWithDel extends AppCompatEditText {
    private Drawable mDelDrawable;
    private DelEditTextChangedListener delEditTextChangedListener;

    /**
     * Only the XML constructor exists, so the view is built from layouts.
     */
    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mDelDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        // The icon is 1.5 times the text size in pixels, so 42px text gives a 63px square icon.
        // Explicit bounds are required because setCompoundDrawables uses the drawable's bounds as
        // they are.
        int size = (int) (getTextSize() * 1.5f);
        mDelDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (delEditTextChangedListener != null) {
                    delEditTextChangedListener.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The icon follows both focus and content, so it shows only on the field being
                // edited and only while it has text.
                setDelIconVisible(hasFocus() && s.length() > 0);
                if (delEditTextChangedListener != null) {
                    delEditTextChangedListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (delEditTextChangedListener != null) {
                    delEditTextChangedListener.afterTextChanged(s);
                }
            }
        });
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Hides the icon when focus leaves, and shows it again on return if text remains.
        setDelIconVisible(focused && length() > 0);
    }

    /**
     * 抬起的位置落在右侧图标区域内时清空内容
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP clears, and only while the right slot holds a drawable.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            float x = event.getX();
            // The strip between the total right padding edge and the plain padding edge is where
            // the right drawable sits, together with its drawable padding.
            boolean touchable = x > getWidth() - getTotalPaddingRight() && x < getWidth() - getPaddingRight();
            if (touchable) {
                // Clearing goes through the TextWatcher, so the icon hides and the listener is
                // told.
                setText("");
            }
        }
        // super still handles the event, so the cursor and focus behave as usual.
        return super.onTouchEvent(event);
    }

    private void setDelIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = visible ? mDelDrawable : null;
        // The identity check skips resetting a drawable that is already in place, avoiding a
        // needless relayout. A right drawable set in XML is replaced by null whenever the icon is
        // hidden.
        if (drawables[2] != right) {
            setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
        }
    }

    public void setDelEditTextChangedListener(DelEditTextChangedListener delEditTextChangedListener) {
        this.delEditTextChangedListener = delEditTextChangedListener;
    }

    public interface DelEditTextChangedListener {
        void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2);

        void onTextChanged(CharSequence charSequence, int i, int i1, int i2);

        void afterTextChanged(Editable editable);
    }
}
