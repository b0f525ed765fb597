/*
 * Lets the user pick vouchers from a list fetched from the server and then submit the picks.
 * onCreateView builds a blocking progress dialog and fetches all vouchers with request code 1.
 * This fragment is handed to AllVoucherAdapter, and toggleVoucherId is the public hook that fills
 * voucherIds. The proceed button posts the ids as one comma-separated string with request code 2,
 * and a 200 reply opens the thank-you screen and finishes the activity. Both requests share
 * onResponse and onError, which branch on the request code and dismiss the dialog.
 */
package com.lorrilix.imt.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilix.imt.R;
import com.lorrilix.imt.activities.VoucherThankYouActivity;
import com.lorrilix.imt.adapters.AllVoucherAdapter;
import com.lorrilix.imt.interfaces.ApiResponseListener;
import com.lorrilix.imt.models.AllVoucherResponseModel;
import com.lorrilix.imt.utils.ApiCall;
import com.lorrilix.imt.utils.ApiConstants;
import com.lorrilix.imt.utils.AppSharedPrefrence;
import com.lorrilix.imt.utils.AppUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NewVouchersFragment extends Fragment implements ApiResponseListener {
    private Activity activity;
    /**
     * Selected voucher ids. toggleVoucherId(String) toggles entries, so the list never holds
     * duplicates.
     */
    public List<String> voucherIds = new ArrayList<>();
    private ListView lv_voucher;
    private Button bt_proceed;
    private ProgressDialog mProgressDialog;
    /**
     * Holds the last parsed voucher list. showMessage reads its limits, so this must be set before
     * that dialog is built.
     */
    private AllVoucherResponseModel model;
    private TextView tv_number_vouchers;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_vouchers, container, false);
        activity = getActivity();
        lv_voucher = (ListView) view.findViewById(R.id.lv_voucher);
        bt_proceed = (Button) view.findViewById(R.id.bt_proceed);
        // The dialog cannot be cancelled by the user, so only a response or an error closes it.
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage("Please wait...");
        mProgressDialog.setCancelable(false);
        tv_number_vouchers = (TextView) view.findViewById(R.id.tv_number_vouchers);
        getAllVouchers();
        bt_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This guard means addVouchers never sends an empty id string.
                if (voucherIds.size() > 0) {
                    addVouchers();
                } else {
                    AppUtils.showToast(activity, "Please select at least one voucher");
                }
            }
        });
        return view;
    }

    private void addVouchers() {
        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", AppUtils.getDeviceId(activity));
        String voucher_ids = "";
        // Joins the ids with commas and no trailing separator, so ["4","9","12"] gives "4,9,12".
        for (int i = 0; i < voucherIds.size(); i++) {

            if (i == voucherIds.size() - 1) {
                voucher_ids = voucher_ids + voucherIds.get(i);
            } else
                voucher_ids = voucher_ids + voucherIds.get(i) + ",";
        }
        params.put("voucherIds", voucher_ids);
        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence
                .PREF_KEY.OTP_SESSION_ID));
        // Request code 2 routes the reply to the submit branch of onResponse.
        ApiCall.getInstance().makePostRequest(activity, ApiConstants.API_ADDRESS.ADDVOUCHERS.path, params, header, this, "voucher", 2);

    }

    public void getAllVouchers() {
        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", AppUtils.getDeviceId(activity));
        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence
                .PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.ALLVOUCHERS.path, params, header, this, "voucher", 1);

    }

    @Override
    public void onResponse(String response, int requestCode) throws IOException {
        // Returns before touching the dialog or any views if the fragment is detached or the
        // activity is finishing.
        if (activity.isFinishing() || !isAdded())
            return;
        mProgressDialog.dismiss();
        // Code 1 is the list fetch, and any other code is treated as the submit reply.
        if (requestCode == 1) {
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                model = objectMapper.readValue(response, AllVoucherResponseModel.class);
                if (model.error_code == 200) {
                    tv_number_vouchers.setText(model.error_string);
                    AllVoucherAdapter adapter = new AllVoucherAdapter(model.result, activity, this, model.allowed_vouchers, model.used_vouchers);
                    lv_voucher.setAdapter(adapter);
                } else if (model.error_code == 222) {
                    showMessage();
                    tv_number_vouchers.setText(model.error_string);
                    AllVoucherAdapter adapter = new AllVoucherAdapter(model.result, activity, this, model.allowed_vouchers, model.used_vouchers);
                    lv_voucher.setAdapter(adapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // The submit reply is read as plain JSON and error_code is compared as a string. A
                // 200 opens the thank-you screen, a 218 shows the server's message, and any other
                // code shows nothing.
                if (jsonObject.getString("error_code").equals("200")) {
                    startActivity(new Intent(activity, VoucherThankYouActivity.class).addFlags(Intent
                            .FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    // Finishing the host removes it from the back stack, so Back does not return
                    // to voucher selection.
                    activity.finish();
                } else if (jsonObject.getString("error_code").equals("218")) {
                    AppUtils.showToast(activity, jsonObject.getString("error_string"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String error, int requestCode) {
        if (activity.isFinishing() || !isAdded())
            return;
        mProgressDialog.dismiss();
    }

    public void showMessage() {
        final Dialog dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        dialog.setContentView(R.layout.dialog_voucher);
        dialog.setCancelable(true);
        TextView text = (TextView) dialog.findViewById(R.id.tv_msg);
        // When no vouchers remain, the server's own message is shown. Otherwise the remainder is
        // computed, so allowed 5 and used 2 gives "You can select only 3 vouchers".
        if (model.allowed_vouchers == model.used_vouchers)
            text.setText(model.error_string);
        else {
            int vouchersLeft = model.allowed_vouchers - model.used_vouchers;
            text.setText("Oops you have selected more than the limit. You can select only " + vouchersLeft + " vouchers");
        }
        Button button = (Button) dialog.findViewById(R.id.bt_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Tapping the same id twice deselects it: an id already present is removed at the index
     * indexOf finds, and an absent one is appended, so the list keeps the order of selection.
     */
    public void toggleVoucherId(String id) {
        if (voucherIds.contains(id)){
            int pos = voucherIds.indexOf(id);
            voucherIds.remove(pos);
         }
        else {
            voucherIds.add(id);
        }

    }
}
