/*
 * Loads the packs offered for one charge code and either hands control to another screen of the
 * host activity or draws a grid of pack choices per group. When the view is created it posts a
 * request with request code 1. `onResponse` then branches on the `error_code` string. It parses a
 * success into a `PackResponseModel`. For a country other than India it copies SKU ids and
 * validities into the host and switches to another fragment. For India it adds one heading and one
 * `GridView` per group to `lin_grid`. The fragment shares state with `SelectPackActivity`
 * throughout (`packModel`, `skuList`, `validity`, `packResponseModel`, the progress dialog), and
 * `openPaymentOption` reads that shared state and the current selection to pick the next step.
 */
package com.lorrilix.imt.payment.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrilix.imt.R;
import com.lorrilix.imt.activities.NumberValidation;
import com.lorrilix.imt.interfaces.ApiResponseListener;
import com.lorrilix.imt.models.PackModel;
import com.lorrilix.imt.models.PackResponseModel;
import com.lorrilix.imt.models.Product;
import com.lorrilix.imt.payment.SelectPackActivity;
import com.lorrilix.imt.payment.adapter.GroupPackGridAdapter;
import com.lorrilix.imt.payment.adapter.PackGridAdapter;
import com.lorrilix.imt.utils.ApiCall;
import com.lorrilix.imt.utils.ApiConstants;
import com.lorrilix.imt.utils.AppConstants;
import com.lorrilix.imt.utils.AppSharedPrefrence;
import com.lorrilix.imt.utils.AppUtils;
import com.lorrilix.imt.utils.ScrollHelper;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectPackFragment extends Fragment implements ApiResponseListener {
    /**
     * Parsed pack response, also handed to the host; `showOutsideIndiaGooglePacks` replaces it
     * with a model built from store products.
     */
    PackResponseModel packResponseModel;
    /**
     * Read only by `openPaymentOption`: while group grids exist, 0 sends the user to fragment 1.
     * It is public and starts at 0.
     */
    public int position;
    /**
     * When non-null, `openPaymentOption` passes it to the host's `buyItem`; the India branch of
     * `onResponse` resets it to null.
     */
    public Product selectPayment;
    public Boolean isGoogle = false;
    /**
     * Copied onto the host's `skuList` in the last branch of `openPaymentOption`; `onResponse`
     * fills the host's list, not this one.
     */
    public ArrayList<String> skuList = new ArrayList<>();
    /**
     * Filled in step with the host's `skuList`, so entry j is the validity of SKU j;
     * `showOutsideIndiaGooglePacks` depends on that alignment.
     */
    public ArrayList<String> validity = new ArrayList<>();
    /**
     * The adapter of the last group built; its being non-null is how the other methods tell that
     * group grids exist.
     */
    private GroupPackGridAdapter groupPackGridAdapter;
    /**
     * One adapter per group, in group order; the index matches the `position` passed to
     * `notifyPackGridAdapter`.
     */
    private List<GroupPackGridAdapter> groupPackGridAdapters;
    private View rootView;
    private GridView gridView;
    private PackGridAdapter packGridAdapter;
    private TextView emptyText;
    /**
     * Set by the two-argument constructor, then reloaded from the arguments in `onCreateView`.
     */
    private String charge_code, pack_id;
    private Activity activity;
    private ProgressBar bar;
    private TextView tv_access_label, tv_offer;
    private LinearLayout lin_grid;

    /**
     * The system calls this when it recreates the fragment; the codes then come only from the
     * arguments bundle.
     */
    public SelectPackFragment() {
    }

    /**
     * Lint flags a fragment constructor with arguments; the values are also put into the
     * arguments, so a recreated instance still has them.
     */
    @SuppressLint("ValidFragment")
    public SelectPackFragment(String callpack, String callcharge) {
        this.charge_code = callcharge;
        this.pack_id = callpack;
        // Kept in the arguments, which the system hands back when it recreates this fragment.
        Bundle args = new Bundle();
        args.putString("charge_code", callcharge);
        args.putString("packs", callpack);
        setArguments(args);
    }

    /**
     * Runs on every view creation, so each new view starts with an empty `lin_grid` and fires a
     * fresh pack request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.payment__fragment_select_pack, container, false);
        gridView = rootView.findViewById(R.id.gv_packs);
        emptyText = rootView.findViewById(R.id.emptyText);
        tv_access_label = rootView.findViewById(R.id.tv_access_label);
        lin_grid = rootView.findViewById(R.id.lin_grid);
        bar = rootView.findViewById(R.id.bar);
        tv_offer = rootView.findViewById(R.id.tv_offer);
        activity = getActivity();
        // When arguments exist they overwrite the constructor values; both carry the same strings.
        if (getArguments() != null) {
            charge_code = getArguments().getString("charge_code");
            pack_id = getArguments().getString("packs");
        }
        ((SelectPackActivity) activity).setTitle("Select a pack");
        hitGetPackForCodeService();
        return rootView;
    }

    /**
     * Tests are ordered. With no adapter a toast shows. A first-slot selection, either `mSelected`
     * 0 or `position` 0 with group grids, opens fragment 1. A store product starts a purchase.
     * Otherwise fragment 2 opens, but only once the host has a `packModel`, which the latest load
     * cleared.
     */
    public void openPaymentOption() {
        if (activity instanceof SelectPackActivity) {
            if (packGridAdapter == null && groupPackGridAdapter == null) {
                AppUtils.showToast(activity, "No pack is available.");
            } else if (packGridAdapter != null && packGridAdapter.mSelected == 0) {
                ((SelectPackActivity) activity).switchFragment(1);
            } else if (groupPackGridAdapter != null && position == 0) {
                ((SelectPackActivity) activity).switchFragment(1);
            } else if (selectPayment != null) {
                ((SelectPackActivity) activity).buyItem(selectPayment);
            } else {
                ((SelectPackActivity) activity).skuList = skuList;
                if (((SelectPackActivity) activity).packModel != null) {
                    ((SelectPackActivity) activity).switchFragment(2);
                } else {
                    AppUtils.showToast(activity, "Please select pack");
                }
            }
        }
    }

    /**
     * Clearing the host's `packModel` forces a fresh choice after each load. Request code 1 routes
     * the reply to the matching branch of `onResponse` and `onError`, which dismiss the dialog
     * shown here.
     */
    public void hitGetPackForCodeService() {
        ((SelectPackActivity) activity).mProgressDialog.show();
        ((SelectPackActivity) activity).packModel = null;
        HashMap<String, String> params = new HashMap<>();
        params.put("catlogue", AppConstants.catlogue);
        params.put("code", charge_code);
        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        // The session id saved in shared preferences after OTP login goes out as the authorization
        // header.
        header.put("authorization", AppSharedPrefrence.getString(activity,
                AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makePostRequest(activity,
                ApiConstants.API_ADDRESS.GETPACKS.path, params, header, this,
                "getPack", 1);
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // A reply can arrive after the fragment is detached or the host is closing; then nothing
        // is touched.
        if (isAdded() && !activity.isFinishing()) {
            if (requestCode == 1) {
                try {
                    // Error codes are compared as strings, without regard to case, and the body is
                    // parsed again for each test. A body without `error_code` throws
                    // `JSONException`, caught at the end, and the spinner and dialog are still
                    // hidden.
                    if (new JSONObject(response).getString("error_code").equalsIgnoreCase("220")) {
                        // Started through the activity, so the result for 1001 goes to the host,
                        // not to this fragment's `onActivityResult`.
                        Intent mIntent = new Intent(activity, NumberValidation.class);
                        activity.startActivityForResult(mIntent, 1001);
                    } else if (new JSONObject(response).getString("error_code").equalsIgnoreCase("213")) {
                        // Code 213 shows the empty message in place of packs.
                        bar.setVisibility(View.GONE);
                        emptyText.setVisibility(TextView.VISIBLE);
                        ((SelectPackActivity) activity).mProgressDialog.dismiss();
                    } else if (new JSONObject(response).getString("error_code").equalsIgnoreCase("200")) {
                        try {
                            // Any exception from here to the end of the branch, such as a null
                            // `country_code`, lands in the catch below and shows the empty
                            // message.
                            packResponseModel = new ObjectMapper().readValue(response, PackResponseModel.class);
                            ((SelectPackActivity) activity).packResponseModel = packResponseModel;
                            emptyText.setVisibility(TextView.GONE);

                            if (packResponseModel.extra_string != null &&
                                    packResponseModel.extra_string.trim().length() > 0) {
                                tv_offer.setVisibility(View.VISIBLE);
                                Spannable wordtoSpan = new SpannableString(packResponseModel.extra_string);
                                // Bolds at most the first 15 characters; `Math.min` keeps the end
                                // inside shorter text, so a 10-character offer is bolded over 0 to
                                // 10.
                                wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), 0,
                                        Math.min(15, wordtoSpan.length()), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                tv_offer.setText(wordtoSpan);
                            } else {
                                tv_offer.setVisibility(View.GONE);
                            }

                            // The country test is case-insensitive, so "in" also takes the India
                            // branch.
                            if (!packResponseModel.country_code.equalsIgnoreCase("IN")) { // For ROW
                                ((SelectPackActivity) activity).skuList.clear();
                                validity.clear();
                                for (int i = 0; i < packResponseModel.SKUID.size(); i++) {
                                    ((SelectPackActivity) activity).skuList.add(packResponseModel.SKUID.get(i).skuid);
                                    validity.add(packResponseModel.SKUID.get(i).validity);
                                }
                                ((SelectPackActivity) activity).validity = validity;
                                // Only the string "1" counts as true; this picks fragment 6 over
                                // fragment 4.
                                if (packResponseModel.isJunotelUser.equalsIgnoreCase("1")) {
                                    ((SelectPackActivity) activity).switchFragment(6);
                                    ((SelectPackActivity) activity).isJunotelUser = true;

                                } else {
                                    ((SelectPackActivity) activity).isJunotelUser = false;
                                    ((SelectPackActivity) activity).switchFragment(4);
                                }
                            } else {
                                // The single `gridView` is hidden; India packs appear only in the
                                // per-group grids added to `lin_grid`.
                                selectPayment = null;
                                gridView.setVisibility(View.GONE);
                                tv_access_label.setVisibility(View.GONE);
                                //for india
                                if (packResponseModel.groupPack.size() > 0) {
                                    groupPackGridAdapters = new ArrayList<>();
                                    for (int i = 0; i < packResponseModel.groupPack.size(); i++) {
                                        // Puts null in the first record slot of each group before
                                        // the adapter sees the list. A group with no records
                                        // throws here, and the catch shows the empty message while
                                        // the groups already added stay on screen.
                                        packResponseModel.groupPack.get(i).record.set(0, null);
                                        // Each adapter gets its group index and the full group
                                        // list; after the loop the field holds the last group's
                                        // adapter.
                                        groupPackGridAdapter = new GroupPackGridAdapter(activity, this,
                                                packResponseModel.groupPack.get(i).record, i, packResponseModel.groupPack);
                                        groupPackGridAdapters.add(groupPackGridAdapter);
                                        GridView grid = new GridView(activity);
                                        TextView tv = new TextView(activity);
                                        tv.setText(packResponseModel.groupPack.get(i).GROUP_DESCRIPTION);
                                        int padding = (int) activity.getResources().getDimension(R.dimen.tv_padding);
                                        tv.setPadding(padding, padding, padding, padding);
                                        tv.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
                                        grid.setNumColumns(3);
                                        int width = (int) activity.getResources().getDimension(R.dimen.columnWidth);
                                        grid.setColumnWidth(width);
                                        int spacing = (int) activity.getResources().getDimension(R.dimen.spacing);
                                        grid.setHorizontalSpacing(spacing);
                                        grid.setVerticalSpacing(spacing);
                                        int gridPadding = (int) activity.getResources().getDimension(R.dimen.spacing);
                                        grid.setGravity(Gravity.CENTER);
                                        grid.setPadding(gridPadding, gridPadding, gridPadding, gridPadding);
                                        grid.setAdapter(groupPackGridAdapter);
                                        // The heading is added before its grid, so groups appear
                                        // in response order.
                                        lin_grid.addView(tv);
                                        lin_grid.addView(grid);
                                        ScrollHelper.setGridViewSize(grid, 3, 120);

                                    }
                                }
                            }
                        } catch (Exception e) {
                            emptyText.setVisibility(TextView.VISIBLE);
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Runs after every request-code-1 reply, including the 220 and JSON-error paths.
            bar.setVisibility(View.GONE);
            ((SelectPackActivity) activity).mProgressDialog.dismiss();
        }
    }

    /**
     * Only the pack request is handled; on failure it shows the empty message and drops the
     * spinner and dialog.
     */
    @Override
    public void onError(String error, int requestCode) {
        if (isAdded() && !activity.isFinishing()) {
            if (requestCode == 1) {
                bar.setVisibility(View.GONE);
                emptyText.setVisibility(TextView.VISIBLE);
                ((SelectPackActivity) activity).mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Adds nothing to the base behavior; results of activities started through the host reach the
     * host instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Keeps one selection across all grids. For example, with three groups and `position` 1,
     * groups 0 and 2 are reset to -1 and group 1 keeps its choice.
     */
    public void notifyPackGridAdapter(int position) {
        if (packGridAdapter != null) {
            packGridAdapter.mSelected = -1;
            packGridAdapter.notifyDataSetChanged();
        }

        // The last adapter and the list are set together, so a non-null adapter means the list
        // exists.
        if (groupPackGridAdapter != null) {
            for (int i = 0; i < groupPackGridAdapters.size(); i++) {
                if (i != position) {
                    groupPackGridAdapters.get(i).mGroupSelected = -1;
                    groupPackGridAdapters.get(i).notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Resets the selection in every group grid, with no group excepted.
     */
    public void notifyGroupPackGridAdapter() {
        if (groupPackGridAdapter != null) {
            for (int i = 0; i < groupPackGridAdapters.size(); i++) {
                groupPackGridAdapters.get(i).mGroupSelected = -1;
                groupPackGridAdapters.get(i).notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds the pack list from store product details. Index 0 of `result` is filled with null, so
     * products start at index 1.
     */
    public void showOutsideIndiaGooglePacks(ArrayList<Product> skuDetailsList) {

        packResponseModel = new PackResponseModel();
        PackModel mPackModel = new PackModel();
        packResponseModel.result.add(mPackModel);
        packResponseModel.result.set(0, null);
        // Only the first product id is checked. `[monthly, yearly]` is reversed to `[yearly,
        // monthly]`, while `[yearly, monthly]` is left as it is.
        if (skuDetailsList.size() > 0) {
            if (skuDetailsList.get(0).getProductId().contains("monthly"))
                Collections.reverse(skuDetailsList);
        }

        for (int i = 0; i < skuDetailsList.size(); i++) {
            PackModel mModel = new PackModel();
            // Every store product gets the same fixed charge code; `SelectPaymentOption` compares
            // its `packId` with this same literal.
            mModel.PM_CHARGECODE = "PK481";
            // Product ids are matched to the host's `skuList` without regard to case, and the
            // matching index reads `validity`. With no match `PM_VALIDITY` keeps its default; with
            // duplicates the last match wins.
            for (int j = 0; j < ((SelectPackActivity) activity).skuList.size(); j++) {
                if (skuDetailsList.get(i).getProductId().equalsIgnoreCase(((SelectPackActivity) activity).skuList.get(j))) {
                    mModel.PM_VALIDITY = validity.get(j);
                }
            }
            mModel.PM_PRICE = skuDetailsList.get(i).getPrice();
            packResponseModel.result.add(mModel);
        }
        // `result` holds at least the null entry, so the host always receives this model.
        if (packResponseModel != null && packResponseModel.result.size() > 0) {
            ((SelectPackActivity) activity).packResponseModel = packResponseModel;
        }

    }
}
