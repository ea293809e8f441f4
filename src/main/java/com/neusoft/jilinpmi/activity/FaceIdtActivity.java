/*
 * Supplies BaseActivity with a title string and a layout resource for the FaceIdt screen, and sets
 * up no views of its own.
 */
package com.neusoft.jilinpmi.activity;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.base.BaseActivity;

public class FaceIdtActivity extends BaseActivity {

    @Override
    public int setTitleId() {
        return R.string.title_activity_face_idt;
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_face_idt;
    }

    @Override
    protected void initView() {

    }
}
