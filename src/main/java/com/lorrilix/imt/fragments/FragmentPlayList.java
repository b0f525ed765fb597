/*
 * Loads one playlist's contents from the PLAYLIST endpoint, using the "id" argument, and lists the
 * item names in a simple list. items holds the models in the same order as the adapter rows, so a
 * tapped row position indexes straight into it. Playback is handed to MainActivity. Adult items
 * first need the PIN stored in the saved profile, entered in a dialog. Error codes 220 and 201
 * clear all preferences and restart at SplashActivity. notifyAdapter is public and can be called
 * again to reload.
 */
package com.lorrilix.imt.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrilix.imt.R;
import com.lorrilix.imt.activities.MainActivity;
import com.lorrilix.imt.activities.SplashActivity;
import com.lorrilix.imt.interfaces.ApiResponseListener;
import com.lorrilix.imt.models.MoviesContentModel;
import com.lorrilix.imt.models.MoviesModel;
import com.lorrilix.imt.utils.ApiCall;
import com.lorrilix.imt.utils.ApiConstants;
import com.lorrilix.imt.utils.AppConstants;
import com.lorrilix.imt.utils.AppSharedPrefrence;
import com.lorrilix.imt.utils.AppUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One playlist's items (Bundle "id"); a tap plays the item.
 */
public class FragmentPlayList extends Fragment implements ApiResponseListener {

    private Activity activity;
    private ListView listView;
    private TextView tv_empty;
    private ProgressBar bar;
    private ArrayAdapter<String> adapter;
    /**
     * Replaced together with the adapter rows in onResponse, so index i here is row i in the list.
     */
    private List<MoviesModel> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);
        activity = getActivity();
        listView = (ListView) view.findViewById(R.id.lv_playlist);
        tv_empty = (TextView) view.findViewById(R.id.tv_empty_playlist);
        bar = (ProgressBar) view.findViewById(R.id.pb_playlist);
        // Starts with an empty list and is filled only by onResponse.
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                play(items.get(position));
            }
        });
        // Runs after bar is bound, because notifyAdapter shows it right away.
        notifyAdapter();
        return view;
    }

    /** Hands this playlist's id to MainActivity for the delete button. */
    public void getPlayListId() {
        ((MainActivity) activity).playListId = getArguments().getString("id");
    }

    /** Reloads the playlist's items from the server. */
    public void notifyAdapter() {
        // Requires arguments holding "id"; getArguments() is used directly without a null check.
        bar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("action", "getplaylistcontent");
        params.put("playlist_id", getArguments().getString("id"));
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.PLAYLIST.path, params, header, this, "playlist", 1);
    }

    private void play(MoviesModel model) {
        final MainActivity mainActivity = (MainActivity) activity;
        // getVideoUrlFromChargeCode takes no arguments, so these MainActivity fields must be set
        // before it is called.
        mainActivity.charge_code = model.code;
        mainActivity.packs = model.getPacks();
        mainActivity.asset_id = model._id;
        // Any is_adult value other than "yes", in any case, plays at once.
        if (!model.is_adult.equalsIgnoreCase("yes")) {
            mainActivity.getVideoUrlFromChargeCode();
            return;
        }
        final String pin = getProfilePin();
        // An empty PIN, which is also what getProfilePin returns when the profile cannot be read,
        // stops playback with a prompt to create one.
        if (pin.length() == 0) {
            AppUtils.showToast(activity, getString(R.string.create_pin));
            return;
        }
        final Dialog dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        dialog.setContentView(R.layout.dialog_age_confirm_pin);
        final EditText et_pin = (EditText) dialog.findViewById(R.id.et_confirm_pin);
        dialog.findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exact string match; a wrong entry shows a toast and leaves the dialog open for
                // another try.
                if (pin.equals(et_pin.getText().toString())) {
                    dialog.dismiss();
                    mainActivity.getVideoUrlFromChargeCode();
                } else {
                    AppUtils.showToast(activity, getString(R.string.pin_not_match));
                }
            }
        });
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private String getProfilePin() {
        try {
            // The profile is stored as a JSON string, and the PIN is read from its "result"
            // object.
            JSONObject profile = new JSONObject(AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO));
            return profile.getJSONObject("result").optString("pin");
        } catch (Exception e) {
            // A missing preference, bad JSON or missing "result" all give an empty PIN.
            return "";
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Also skips updates while the host activity is closing.
        if (!isAdded() || activity.isFinishing())
            return;
        bar.setVisibility(View.GONE);
        try {
            MoviesContentModel model = new ObjectMapper().readValue(response, MoviesContentModel.class);
            // Codes 220 and 201 are handled as an ended session: preferences are wiped, the splash
            // screen starts and this activity finishes.
            if (model.error_code == 220 || model.error_code == 201) {
                AppSharedPrefrence.clearAllPrefs(activity);
                startActivity(new Intent(activity, SplashActivity.class));
                activity.finish();
                return;
            }
            // items is replaced before the adapter is refilled, so row positions line up with the
            // new models.
            items = model.getResult();
            adapter.clear();
            for (MoviesModel item : items)
                adapter.add(item.name);
            // The empty text only changes after a successful parse; on a parse failure the
            // previous list and text stay.
            tv_empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error, int requestCode) {
        // Only the spinner is hidden; the list and empty text keep their previous state.
        if (isAdded())
            bar.setVisibility(View.GONE);
    }
}
