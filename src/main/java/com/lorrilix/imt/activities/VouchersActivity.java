package com.lorrilix.imt.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lorrilix.imt.R;
import com.lorrilix.imt.fragments.NewVouchersFragment;

/** Vouchers screen opened from the drawer; hosts NewVouchersFragment, which finishes it after an add. */
public class VouchersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.vouchers);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewVouchersFragment()).commit();
        }
    }
}
