/*
 * Shows one voucher's offer, description and image. onCreate takes the voucher id and title from
 * the launching intent and requests the whole voucher list, sending the device id and the stored
 * session id as authorization. onResponse parses the reply with Jackson and fills the views from
 * the first voucher whose _id.$id equals that id. When nothing matches, the reply cannot be parsed
 * or the request fails, the offer view reads "No records found.", and replies that arrive after
 * the screen is finishing are ignored.
 */
package com.lorrilix.imt.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilix.imt.R;
import com.lorrilix.imt.interfaces.ApiResponseListener;
import com.lorrilix.imt.models.AllVoucherModel;
import com.lorrilix.imt.models.AllVoucherResponseModel;
import com.lorrilix.imt.utils.ApiCall;
import com.lorrilix.imt.utils.ApiConstants;
import com.lorrilix.imt.utils.AppSharedPrefrence;
import com.lorrilix.imt.utils.AppUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

/** Brand detail of one voucher (extras "id", "name"), read from the server's voucher list. */
public class BrandDetailActivity extends AppCompatActivity implements ApiResponseListener {
    /**
     * Voucher id from the "id" extra. It is set in onCreate before the request goes out, so it is
     * in place when onResponse compares it with each voucher's _id.$id.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_detail);
        id = getIntent().getStringExtra("id");
        setTitle(getIntent().getStringExtra("name"));
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", AppUtils.getDeviceId(this));
        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        // Request code 1 is echoed back to onResponse and onError, but this screen sends only this
        // one request, so neither checks it.
        ApiCall.getInstance().makeGetRequest(this, ApiConstants.API_ADDRESS.ALLVOUCHERS.path, params, header, this, "voucher", 1);
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // The reply is asynchronous and can arrive after the user has left; touching views then is
        // skipped.
        if (isFinishing()) {
            return;
        }
        try {
            // Any failure here, including malformed JSON or a reply Jackson cannot map, goes to
            // the catch and ends with the not-found text below.
            AllVoucherResponseModel model = new ObjectMapper().readValue(response, AllVoucherResponseModel.class);
            for (AllVoucherModel voucher : model.result) {
                // Vouchers without an _id are skipped, and the loop stops at the first match, so a
                // duplicated id shows only its first entry.
                if (voucher._id != null && voucher._id.$id.equals(id)) {
                    ((TextView) findViewById(R.id.tv_offer)).setText(voucher.deal_summary);
                    ((TextView) findViewById(R.id.tv_description)).setText(voucher.description);
                    // With a null or empty image URL the layout's own image stays; otherwise
                    // Picasso shows the placeholder until the download finishes.
                    if (voucher.voucher_image != null && voucher.voucher_image.length() > 0)
                        Picasso.with(this).load(voucher.voucher_image).placeholder(R.drawable.placeholder).into((ImageView) findViewById(R.id.iv_brand));
                    // Returning here is what keeps the not-found text below from overwriting a
                    // match.
                    return;
                }
            }
        } catch (Exception e) {
            // Parse errors are only logged; the user sees the same not-found text as for a missing
            // voucher.
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tv_offer)).setText("No records found.");
    }

    @Override
    public void onError(String error, int requestCode) {
        if (!isFinishing()) {
            ((TextView) findViewById(R.id.tv_offer)).setText("No records found.");
        }
    }
}
