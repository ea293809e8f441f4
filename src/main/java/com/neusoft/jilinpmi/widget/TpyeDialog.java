/*
 * Dialog that asks for one of two insurance types and reports the choice to the registered
 * TypeDialogInterface. onCreate sets a title-less custom style, onCreateView inflates the radio
 * group and buttons and wires their clicks, and onStart sizes the window once it exists. Confirm
 * maps the checked radio button to 0 or 1. It shows a toast and stays open when nothing is
 * checked, and otherwise dismisses and calls confirm. setTypeDialogInterface has to be called
 * before the person confirms, since the click handler uses that field directly.
 */
package com.neusoft.jilinpmi.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.utils.ScreenUtils;
import com.neusoft.jilinpmi.utils.ToastUtils;

/**
 * 参保险种选择框：0 职工医保，1 城乡居民医保。
 * 选中一项后点确定回调 confirm(type) 并关闭；未选时提示选择。取消只关闭。
 */
public class TpyeDialog extends DialogFragment {
    /**
     * Kept as a field so the confirm click can read the checked button at click time rather than
     * at inflation time.
     */
    private RadioGroup radioGroup;
    private TypeDialogInterface typeDialogInterface;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_type, container, false);
        radioGroup = view.findViewById(R.id.radio_group);
        Button btnConfirm = view.findViewById(R.id.confirm);
        Button btnCancel = view.findViewById(R.id.cancel);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCheckedRadioButtonId returns -1 when nothing is checked, which falls through
                // to the toast branch.
                int checkedId = radioGroup.getCheckedRadioButtonId();
                int type;
                if (checkedId == R.id.radio_button1) {
                    type = 0;
                } else if (checkedId == R.id.radio_button2) {
                    type = 1;
                } else {
                    ToastUtils.makeText(R.string.selecte_cbxz);
                    return;
                }
                // dismissAllowingStateLoss lets the dismissal go ahead even after the activity
                // state has been saved. The callback runs after the dismiss has been requested.
                dismissAllowingStateLoss();
                typeDialogInterface.confirm(type);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window size can only be set once the dialog exists, so it is set in onStart. The
        // width is four fifths of the screen, with the multiplication done before the integer
        // division; for example, 1080 px gives 864 px. The height wraps the content.
        getDialog().getWindow().setLayout(ScreenUtils.getWidth(requireActivity()) * 4 / 5,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setTypeDialogInterface(TypeDialogInterface typeDialogInterface) {
        this.typeDialogInterface = typeDialogInterface;
    }

    public interface TypeDialogInterface {
        /**
         * @param type 0 职工医保，1 城乡居民医保
         */
        void confirm(int type);
    }
}
