package com.lorrilix.imt.payment.adapter;

import android.widget.BaseAdapter;

/** Pack grid type whose selected tile SelectPackFragment reads; mSelected 0 is the activation tile. */
public abstract class PackGridAdapter extends BaseAdapter {

    public int mSelected = -1;
}
