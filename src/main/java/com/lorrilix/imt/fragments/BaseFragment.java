package com.lorrilix.imt.fragments;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the single-page fragments; subclasses inflate their own layout into mView.
 */
public class BaseFragment extends Fragment {

    protected View mView;
}
