/*
 * Row holder with no pictures, relying only on the base fields.
 */
package com.midatec.app.ui.adapter;

import android.view.View;

/**
 * 无图cell
 */
public class ToutiaoCell4 extends ToutiaoCell {


    public ToutiaoCell4(View view) {
        super(view);
    }
}
