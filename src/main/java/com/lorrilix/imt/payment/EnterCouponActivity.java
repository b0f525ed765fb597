/*
 * Collects a single code and returns it to the caller under EXTRA_CODE with RESULT_OK. The "title"
 * extra sets both the screen title and the field hint, falling back to the coupon prompt;
 * SelectPackActivity uses this for activation codes.
 */
package com.lorrilix.imt.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.lorrilix.imt.R;
import com.lorrilix.imt.utils.AppUtils;

/** Asks for a code (coupon, or the code named by the "title" extra) and returns it as EXTRA_CODE. */
public class EnterCouponActivity extends AppCompatActivity {

    public static final String EXTRA_CODE = "code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_coupon);
        String title = getIntent().getStringExtra("title");
        setTitle(title != null ? title : getString(R.string.enter_coupon));
        final EditText et_code = (EditText) findViewById(R.id.et_enter_code);
        et_code.setHint(getTitle());
        findViewById(R.id.btn_apply_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = et_code.getText().toString().trim();
                // Input is trimmed first, so a field holding only spaces counts as empty; a toast
                // is shown and the screen stays open.
                if (code.length() == 0) {
                    AppUtils.showToast(EnterCouponActivity.this, getString(R.string.enter_code_first));
                } else {
                    AppUtils.hideKeyBoard(EnterCouponActivity.this);
                    // Backing out instead finishes with RESULT_CANCELED and no data, which
                    // SelectPackActivity ignores.
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_CODE, code));
                    finish();
                }
            }
        });
    }
}
