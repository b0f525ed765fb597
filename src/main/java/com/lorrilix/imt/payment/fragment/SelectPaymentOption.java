/*
 * Shows the payment choices for one pack, with an optional coupon, and starts the purchase. The
 * pack comes from the constructor or, after recreation, from saved state. `packId` is public and
 * set from outside; Continue goes to fragment 3 for "PK481" and otherwise asks the server for a
 * purchase URL (request code 2), which opens in a web view while the host closes. A coupon entered
 * in `EnterCouponActivity` is checked by `hitApplyCouponService` (request code 3). On success the
 * discount lowers `finalPrice`, which the purchase request sends as the amount. Several calls cast
 * the host to `SelectPackActivity`.
 */
package com.lorrilix.imt.payment.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrilix.imt.R;
import com.lorrilix.imt.interfaces.ApiResponseListener;
import com.lorrilix.imt.models.PackModel;
import com.lorrilix.imt.payment.EnterCouponActivity;
import com.lorrilix.imt.payment.PackPurchaseWebViewActivity;
import com.lorrilix.imt.payment.SelectPackActivity;
import com.lorrilix.imt.payment.adapter.GooglePaymentOptionAdapter;
import com.lorrilix.imt.utils.ApiCall;
import com.lorrilix.imt.utils.ApiConstants;
import com.lorrilix.imt.utils.AppSharedPrefrence;
import com.lorrilix.imt.utils.AppUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectPaymentOption extends Fragment implements ApiResponseListener {

    /**
     * Null means no payment type has been chosen; "PK481" leads to fragment 3 and not to the
     * server purchase.
     */
    public String packId;
    public int position = 0;
    /**
     * Starts as the pack price; a coupon or `setFinalPrice` replaces it, and it is sent as
     * `amount`.
     */
    public String finalPrice;
    private View rootView;
    private ListView mListView;
    /**
     * Written to the saved state so a recreated fragment gets the same pack back.
     */
    private PackModel packModel;
    private Button btn_continue;
    private Activity activity;
    /**
     * Comes from the constructor or, after recreation, from `getActivity`; it is cast to
     * `SelectPackActivity` for the charge code and to close the host.
     */
    private Context context;
    private ImageView btn_reedem;
    /**
     * Set when a coupon is submitted and cleared when it is refused, so the purchase sends
     * `coupen_name` only for an accepted coupon.
     */
    private String couponCode;
    private TextView tv_coupon_failed, tv_coupon, tv_applied, tv_discount, tv_percentage, tv_price, tv_total, tv_validity, et_coupun;
    private LinearLayout rel_coupon_applied, ll_coupon_code;
    /**
     * Amount taken off by the coupon, filled in by `calculation`.
     */
    private String discountedPrice;
    private ScrollView scrollView;
    private String coupenId;
    private ProgressBar bar;

    /**
     * Used when the system recreates the fragment; the pack then comes back in `onCreate`.
     */
    public SelectPaymentOption() {

    }

    /**
     * The pack and context are not put into arguments; `onSaveInstanceState` keeps the pack.
     */
    public SelectPaymentOption(Context context, PackModel item) {
        packModel = item;
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen the system rebuilds through the empty constructor takes its host and pack back.
        if (packModel == null && savedInstanceState != null) {
            context = getActivity();
            packModel = (PackModel) savedInstanceState.getSerializable("packModel");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.payment_selcet_option, container, false);
        activity = getActivity();

        initializeUI();
        // Any exception here, such as a null `packModel`, is only printed, and the view is
        // returned with listeners possibly unset.
        try {
            ((SelectPackActivity) activity).setTitle("Select payment option");
            btn_continue.setText(context.getResources().getString(R.string.pay) + " " + packModel.PM_PRICE);
            mListView.setAdapter(new GooglePaymentOptionAdapter(context, this, packModel));
            // Reset to the full price on every view creation, so a coupon applied earlier is no
            // longer reflected.
            finalPrice = packModel.PM_PRICE;
            // Resets the coupon field to its prompt and hides the failure note and this button;
            // `couponCode` is left unchanged.
            btn_reedem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    et_coupun.setText("Enter Coupon Code");
                    tv_coupon_failed.setVisibility(View.GONE);
                    btn_reedem.setVisibility(View.GONE);
                }
            });
            btn_continue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The literal comes first so a null `packId` is compared without error; the
                    // null case then falls to the toast.
                    if ("PK481".equalsIgnoreCase(packId)) {
                        ((SelectPackActivity) activity).switchFragment(3);
                    } else if (packId != null) {
                        hitGetPackPurchaseURL();
                    } else {
                        AppUtils.showToast(context, "Please select payment type");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Pairs with `onCreate`; `putSerializable` needs `PackModel` to be serializable.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("packModel", packModel);
    }

    private void initializeUI() {
        bar = rootView.findViewById(R.id.bar);
        scrollView = rootView.findViewById(R.id.scroll);
        mListView = rootView.findViewById(R.id.lv_payment_option);
        btn_continue = rootView.findViewById(R.id.btn_continue);
        btn_reedem = rootView.findViewById(R.id.btn_reedem);
        tv_coupon_failed = rootView.findViewById(R.id.tv_coupon_failed);
        tv_coupon = rootView.findViewById(R.id.tv_coupon);
        tv_applied = rootView.findViewById(R.id.tv_applied);
        tv_discount = rootView.findViewById(R.id.tv_discount);
        tv_percentage = rootView.findViewById(R.id.tv_percentage);
        tv_price = rootView.findViewById(R.id.tv_price);
        tv_total = rootView.findViewById(R.id.tv_total);
        tv_validity = rootView.findViewById(R.id.tv_validity);
        et_coupun = rootView.findViewById(R.id.et_coupon);
        rel_coupon_applied = rootView.findViewById(R.id.rel_coupon);
        ll_coupon_code = rootView.findViewById(R.id.ll_coupon_code);
        // The field is not typed into. A tap closes the keyboard and opens the coupon screen
        // through the host, so the result for 12321 reaches the host.
        et_coupun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyBoard(activity);
                Intent mIntent = new Intent(activity, EnterCouponActivity.class);
                activity.startActivityForResult(mIntent, 12321);
            }
        });
    }

    /**
     * Sends the paid and the list price apart. For example, a 100 pack with a 20% coupon sends
     * `amount` 80 and `ActualAmount` 100. The reply returns with request code 2.
     */
    public void hitGetPackPurchaseURL() {
        HashMap<String, String> params = new HashMap<>();
        params.put("charge_code", ((SelectPackActivity) context).charge_code);
        params.put("amount", finalPrice);
        params.put("ActualAmount", packModel.PM_PRICE);
        params.put("validity", packModel.PM_VALIDITY);
        params.put("pack_code", packId);
        if (couponCode != null) {
            params.put("coupen_name", couponCode);
        }

        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(context,
                AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        ApiCall.getInstance().makeGetRequest(context,
                ApiConstants.API_ADDRESS.PURCHASE_URL.path, params, header, this,
                "getPack", 2);
    }

    /**
     * The code is kept before the call so the reply can show it on success or put it back in the
     * field on failure; the reply returns with request code 3.
     */
    public void hitApplyCouponService(String code) {
        bar.setVisibility(View.VISIBLE);
        couponCode = code;
        HashMap<String, String> params = new HashMap<>();
        params.put("coupen", couponCode);
        params.put("validity", packModel.PM_VALIDITY);
        params.put("pack_code", packId);

        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(context,
                AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        ApiCall.getInstance().makeGetRequest(context,
                ApiConstants.API_ADDRESS.COUPON_URL.path, params, header, this,
                "getPack", 3);
    }

    /**
     * The spinner is hidden for both requests; code 3 is the coupon check and any other code is
     * the purchase.
     */
    @Override
    public void onResponse(String response, int requestCode) throws IOException {
        if (!activity.isFinishing() && isAdded()) {
            bar.setVisibility(View.GONE);
            if (requestCode == 3) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("error_code").equalsIgnoreCase("200")) {
                        // The discount is read as text and parsed as an integer in `calculation`;
                        // a non-integer value throws and is handled as an error.
                        String percentage = jsonObject.getJSONObject("result").getString("discount");
                        coupenId = jsonObject.getJSONObject("result").getString("coupen_id");
                        // Must run before the text updates below, which read `finalPrice` and
                        // `discountedPrice`.
                        calculation(packModel.PM_PRICE, percentage);
                        rel_coupon_applied.setVisibility(View.VISIBLE);
                        ll_coupon_code.setVisibility(View.GONE);
                        btn_reedem.setVisibility(View.GONE);
                        tv_coupon_failed.setVisibility(View.GONE);
                        tv_coupon.setText(couponCode);
                        tv_applied.setText("Coupon applied (" + couponCode + ")");
                        tv_percentage.setText(percentage + "%");
                        tv_validity.setText(packModel.PM_VALIDITY + " days subscription");
                        tv_price.setText(context.getResources().getString(R.string.Rs) + " " + packModel.PM_PRICE);
                        tv_total.setText(context.getResources().getString(R.string.Rs) + " " + finalPrice);
                        tv_discount.setText(context.getResources().getString(R.string.Rs) + " " + discountedPrice);
                        btn_continue.setText(context.getResources().getString(R.string.pay) + " " + finalPrice);
                        btn_reedem.setImageDrawable(activity.getResources().getDrawable(R.drawable.tick));
                        scrollView.setVisibility(View.VISIBLE);
                    } else {
                        scrollView.setVisibility(View.GONE);
                        et_coupun.setText(couponCode);
                        rel_coupon_applied.setVisibility(View.GONE);
                        ll_coupon_code.setVisibility(View.VISIBLE);
                        btn_reedem.setVisibility(View.VISIBLE);
                        tv_coupon_failed.setVisibility(View.VISIBLE);
                        tv_coupon_failed.setText(jsonObject.getString("error_string"));
                        btn_reedem.setImageDrawable(activity.getResources().getDrawable(R.drawable.red_cross));
                        couponCode = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Sends any parse or number failure through the same reset as a network error
                    // on the coupon request.
                    onError(e.getMessage(), requestCode);
                }
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("error_code").equalsIgnoreCase("200")) {
                        // The host closes after the web view opens, so Back does not return to
                        // this screen.
                        String url = jsonObject.getString("result");
                        Intent mIntent = new Intent(activity, PackPurchaseWebViewActivity.class);
                        mIntent.putExtra("url", url);
                        startActivity(mIntent);
                        ((SelectPackActivity) context).finish();
                    } else {
                        // `optString` avoids a second exception when the message is missing; the
                        // toast is then empty.
                        AppUtils.showToast(context, jsonObject.optString("error_string"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToast(context, "Payment could not be started, please try again");
                }
            }

        }

    }

    /**
     * Only the coupon request is handled; a failed purchase request just hides the spinner. The
     * failure note keeps whatever text it last had.
     */
    @Override
    public void onError(String error, int requestCode) {
        if (!activity.isFinishing() && isAdded()) {
            bar.setVisibility(View.GONE);
            if (requestCode == 3) {
                et_coupun.setText(couponCode);
                couponCode = null;
                rel_coupon_applied.setVisibility(View.GONE);
                ll_coupon_code.setVisibility(View.VISIBLE);
                btn_reedem.setVisibility(View.VISIBLE);
                tv_coupon_failed.setVisibility(View.VISIBLE);
                btn_reedem.setImageDrawable(activity.getResources().getDrawable(R.drawable.red_cross));
            }
        }
    }

    public void hideCouponUi() {
        rel_coupon_applied.setVisibility(View.GONE);
        btn_reedem.setVisibility(View.GONE);
        ll_coupon_code.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
    }

    /**
     * Shows only the empty coupon entry row; the applied summary, status button and failure note
     * are hidden.
     */
    public void showCouponUi() {
        btn_reedem.setVisibility(View.GONE);
        rel_coupon_applied.setVisibility(View.GONE);
        ll_coupon_code.setVisibility(View.VISIBLE);
        tv_coupon_failed.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        et_coupun.setText("");
    }

    /**
     * Uses integer math, so the discount is truncated. For price 199 at 15%: 199×15 = 2985, /100 =
     * 29 off, final 170. A price such as "199.00" throws `NumberFormatException`.
     */
    private void calculation(String price, String per) {
        int sub_price;
        sub_price = (Integer.parseInt(price) * Integer.parseInt(per)) / 100;
        discountedPrice = String.valueOf(sub_price);
        finalPrice = String.valueOf(Integer.parseInt(price) - Integer.parseInt(discountedPrice));
    }

    /**
     * Replaces the amount without recomputing `discountedPrice`, so the coupon summary can differ
     * from the button label.
     */
    public void setFinalPrice(String ammount) {
        finalPrice = ammount;
        btn_continue.setText(context.getResources().getString(R.string.pay) + " " + finalPrice);
    }

}
