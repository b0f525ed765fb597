/*
 * Hosts the pack purchase screens in fl_pack_container, starting with SelectPackFragment for the
 * content's packs and charge_code. Fragments call switchFragment with a code to move on and read
 * or set the public fields. Codes 2 and 3 therefore need packModel chosen first. A successful Play
 * purchase or an accepted activation code sets RESULT_OK and finishes.
 */
package com.lorrilix.imt.payment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.lorrilix.imt.R;
import com.lorrilix.imt.interfaces.ApiResponseListener;
import com.lorrilix.imt.models.PackModel;
import com.lorrilix.imt.models.PackResponseModel;
import com.lorrilix.imt.models.Product;
import com.lorrilix.imt.payment.fragment.AbroadPaymentOption;
import com.lorrilix.imt.payment.fragment.JunotelPaymentOption;
import com.lorrilix.imt.payment.fragment.SelectPackFragment;
import com.lorrilix.imt.payment.fragment.SelectPaymentOption;
import com.lorrilix.imt.utils.ApiCall;
import com.lorrilix.imt.utils.ApiConstants;
import com.lorrilix.imt.utils.AppSharedPrefrence;
import com.lorrilix.imt.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Host of the pack and payment screens for the content's charge_code (extra), with Play purchases through BillingClient. */
public class SelectPackActivity extends AppCompatActivity implements ApiResponseListener, BillingClient.PurchaseListener {

    /**
     * Request code for the activation-code entry screen; onActivityResult matches it, and
     * hitActivationCodeService reuses it as the API request code.
     */
    private static final int REQUEST_ACTIVATION_CODE = 12322;
    /**
     * Shown while the activation request runs; onResponse or onError dismisses it.
     */
    public ProgressDialog mProgressDialog;
    /**
     * Selected pack, read by switchFragment codes 2 and 3; it must be set before either code is
     * sent.
     */
    public PackModel packModel;
    public PackResponseModel packResponseModel;
    public ArrayList<String> skuList = new ArrayList<>();
    public ArrayList<String> validity;
    public boolean isJunotelUser;
    public String charge_code;
    private SelectPackFragment selectPackFragment;
    private SelectPaymentOption selectPaymentOption;
    private final BillingClient billingClient = new BillingClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pack);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.dialog_msg));
        charge_code = getIntent().getStringExtra("charge_code");
        selectPackFragment = new SelectPackFragment(getIntent().getStringExtra("packs"), charge_code);
        showFragment(selectPackFragment, false);
    }

    public void switchFragment(int code) {
        switch (code) {
            // Code 1 asks for an activation code; the answer returns through onActivityResult.
            case 1:
                startActivityForResult(new Intent(this, EnterCouponActivity.class)
                        .putExtra("title", getString(R.string.enter_activation_code)), REQUEST_ACTIVATION_CODE);
                break;
            // The payment options go on the back stack, so Back returns to the pack list; codes 4
            // and 6 replace the screen without it.
            case 2:
                selectPaymentOption = new SelectPaymentOption(this, packModel);
                showFragment(selectPaymentOption, true);
                break;
            // The selected pack's PM_CHARGECODE is passed as the product id; the outcome arrives
            // in onPurchaseResult.
            case 3:
                billingClient.launchBillingFlow(this, packModel.PM_CHARGECODE, this);
                break;
            case 4:
                showFragment(new AbroadPaymentOption(), false);
                break;
            case 6:
                showFragment(new JunotelPaymentOption(), false);
                break;
        }
    }

    private void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_pack_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // commitAllowingStateLoss lets the swap run even after the state has been saved, but the
        // change is lost if the activity is then recreated.
        transaction.commitAllowingStateLoss();
    }

    public void buyItem(Product product) {
        billingClient.launchBillingFlow(this, product.getProductId(), this);
    }

    @Override
    public void onPurchaseResult(int responseCode, String sku) {
        // Only BillingClient.OK closes with success; any other code shows a toast and leaves the
        // screen open.
        if (responseCode == BillingClient.OK) {
            setResult(RESULT_OK);
            finish();
        } else {
            AppUtils.showToast(this, getString(R.string.purchase_not_completed));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1001, RESULT_OK makes the pack fragment reload its packs, and any other
        // result closes this activity.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                selectPackFragment.hitGetPackForCodeService();
            } else {
                finish();
            }
        } else if (resultCode == RESULT_OK && data != null) {
            String code = data.getStringExtra(EnterCouponActivity.EXTRA_CODE);
            if (requestCode == 12321 && selectPaymentOption != null) {
                selectPaymentOption.hitApplyCouponService(code);
            } else if (requestCode == REQUEST_ACTIVATION_CODE) {
                hitActivationCodeService(code);
            }
        }
    }

    private void hitActivationCodeService(String code) {
        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("charge_code", charge_code);
        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makePostRequest(this, ApiConstants.API_ADDRESS.ACTIVATION_CODE.path, params, header,
                this, "activation", REQUEST_ACTIVATION_CODE);
    }

    @Override
    public void onResponse(String response, int requestCode) {
        if (isFinishing()) {
            return;
        }
        mProgressDialog.dismiss();
        try {
            // error_string is shown for every parsed reply, or "" if absent. Only error_code "200"
            // closes with RESULT_OK, and a missing error_code throws and is logged.
            JSONObject jsonObject = new JSONObject(response);
            AppUtils.showToast(this, jsonObject.optString("error_string"));
            if (jsonObject.getString("error_code").equals("200")) {
                setResult(RESULT_OK);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error, int requestCode) {
        // The error text is shown as received, and the screen stays open.
        if (!isFinishing()) {
            mProgressDialog.dismiss();
            AppUtils.showToast(this, error);
        }
    }
}
