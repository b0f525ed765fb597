/*
 * Shows a single-choice list of resolutions in an AlertDialog, with the row given by the
 * "position" argument pre-checked. On DONE it passes the checked row index to the hosting activity
 * through QualityChangeListener, and onAttach checks that the activity implements that interface.
 * Tapping a row only moves the check mark, because the item listener is null; the choice is read
 * only when DONE is pressed, and CANCEL just dismisses.
 */
package com.lorrilix.imt.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;

public class QualityDialogFragment extends DialogFragment {
    QualityChangeListener qualityChangeListener;
    CharSequence[] resolutions;

    public QualityDialogFragment() {
    }
    /**
     * The resolutions live in this field and are saved with the instance state, so an instance the
     * system rebuilds through the empty constructor reads them back in onCreateDialog.
     */
    @SuppressLint("ValidFragment")
    public QualityDialogFragment(CharSequence [] resolutions) {
        this.resolutions = resolutions;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            qualityChangeListener = (QualityChangeListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with the activity's name, so a host without the interface fails at attach
            // time rather than at the first DONE tap.
            throw new ClassCastException(activity.toString() + " must implement QualityChangeListener");
        }
    }

    public interface QualityChangeListener {
        void onQualityChangeClick(int position);
    }

    DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            try {
                AlertDialog alert = (AlertDialog) dialog;
                // Returns -1 (ListView.INVALID_POSITION) when nothing is checked, for example when
                // the preset position was -1 and no row was tapped; that value is passed on
                // unchanged.
                int position = alert.getListView().getCheckedItemPosition();
                qualityChangeListener.onQualityChangeClick(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    DialogInterface.OnClickListener	negativeListner=new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequenceArray("resolutions", resolutions);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (resolutions == null && savedInstanceState != null) {
            resolutions = savedInstanceState.getCharSequenceArray("resolutions");
        }
        // Arguments must be set before the dialog is shown; a missing "position" key reads as 0,
        // which pre-checks the first row.
        int position = getArguments().getInt("position");
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle("Select Quality");
        ArrayAdapter<CharSequence> arrayAdapter = new ArrayAdapter<CharSequence>(getActivity(),
                android.R.layout.simple_list_item_checked, resolutions);
        b.setSingleChoiceItems(arrayAdapter, position, null);
        b.setPositiveButton("DONE", positiveListener);
        b.setNegativeButton("CANCEL", negativeListner);

        return b.create();
    }
}
