/*
 * Shows a fixed placeholder screen with no data or actions; its only work is inflating the under
 * development layout for the container without attaching it, which is left to the framework.
 */
package com.lorrilix.imt.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrilix.imt.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class UnderDevelopmentFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.fragment_under_development,container,false);
    }
}
