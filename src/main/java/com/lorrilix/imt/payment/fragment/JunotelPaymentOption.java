/*
 * Shows the packs already fetched into the host's packResponseModel as a grid, and fetches a web
 * purchase URL for the chosen pack. The grid adapter is given this fragment, so it can set model
 * and call notifyPackGridAdapter and hitGetPackPurchaseURL. The GET request reports back through
 * onResponse or onError; a success opens PackPurchaseWebViewActivity on the returned URL and
 * closes the host. The progress bar is shown before the request and hidden when either callback
 * runs.
 */
package com.lorrilix.imt.payment.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lorrilix.imt.R;
import com.lorrilix.imt.interfaces.ApiResponseListener;
import com.lorrilix.imt.models.PackModel;
import com.lorrilix.imt.payment.PackPurchaseWebViewActivity;
import com.lorrilix.imt.payment.SelectPackActivity;
import com.lorrilix.imt.payment.adapter.JunotelePackGridAdapter;
import com.lorrilix.imt.utils.ApiCall;
import com.lorrilix.imt.utils.ApiConstants;
import com.lorrilix.imt.utils.AppSharedPrefrence;
import com.lorrilix.imt.utils.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Grid of the Junotel packs (GETPACKS result); a tapped pack opens its web purchase page. */
public class JunotelPaymentOption extends Fragment implements ApiResponseListener {

    /**
     * The pack to buy; hitGetPackPurchaseURL reads its price, validity and charge code, so it must
     * be set before that call.
     */
    public PackModel model;
    /**
     * Set in onCreateView; the request and both callbacks rely on it, so they can only run after
     * the view is created.
     */
    private SelectPackActivity activity;
    private View bar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_junotel_payment_option, container, false);
        activity = (SelectPackActivity) getActivity();
        activity.setTitle("Select a pack");
        bar = rootView.findViewById(R.id.bar);
        // An empty result shows the empty text, and the grid adapter still gets the empty list.
        List<PackModel> packs = activity.packResponseModel.result;
        rootView.findViewById(R.id.emptyText).setVisibility(packs.isEmpty() ? View.VISIBLE : View.GONE);
        ((GridView) rootView.findViewById(R.id.gv_packs)).setAdapter(new JunotelePackGridAdapter(activity, this, packs));
        return rootView;
    }

    /**
     * Only shows the progress bar; the bar is hidden again in onResponse or onError.
     */
    public void notifyPackGridAdapter() {
        bar.setVisibility(View.VISIBLE);
    }

    public void hitGetPackPurchaseURL() {
        HashMap<String, String> params = new HashMap<>();
        params.put("charge_code", activity.charge_code);
        // amount and ActualAmount both carry the pack price.
        params.put("amount", model.PM_PRICE);
        params.put("ActualAmount", model.PM_PRICE);
        params.put("validity", model.PM_VALIDITY);
        params.put("pack_code", model.PM_CHARGECODE);
        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        // The session id saved after OTP sign-in; when none is stored the preference helper
        // returns an empty string, so the header is sent empty.
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        // Request code 2 and tag "getPack" travel with the request; the callbacks here ignore the
        // code.
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.PURCHASE_URL.path, params, header,
                this, "getPack", 2);
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // The reply can come after the fragment is detached; stop before touching the view or the
        // activity.
        if (!isAdded()) {
            return;
        }
        bar.setVisibility(View.GONE);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Success is the string "200" in error_code, compared case-insensitively; result then
            // holds the purchase page URL.
            if (jsonObject.getString("error_code").equalsIgnoreCase("200")) {
                startActivity(new Intent(activity, PackPurchaseWebViewActivity.class)
                        .putExtra("url", jsonObject.getString("result")));
                // Closing the host means Back from the web page does not return to pack selection.
                activity.finish();
            } else {
                // Any other code shows the server's error_string, or an empty toast when it is
                // absent.
                AppUtils.showToast(activity, jsonObject.optString("error_string"));
            }
        } catch (JSONException e) {
            // A reply that is not JSON, or lacks error_code or result, is only logged and the bar
            // stays hidden.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error, int requestCode) {
        if (isAdded()) {
            bar.setVisibility(View.GONE);
            AppUtils.showToast(activity, error);
        }
    }
}
