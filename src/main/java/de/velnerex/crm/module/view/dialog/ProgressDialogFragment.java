/*
 * Shows a horizontal progress dialog that the user cannot cancel. It fills from 0 to 100 as
 * Integer notifications arrive from the shared DefaultObservable instance, and it dismisses itself
 * at 100. It observes only while resumed: onResume registers it, and onPause and onDestroy remove
 * it.
 */
package de.velnerex.crm.module.view.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import de.velnerex.crm.module.entity.field.DefaultObservable;

import java.util.Observable;
import java.util.Observer;

public class ProgressDialogFragment extends DialogFragment implements Observer {

    private ProgressDialog mDialog;

    /**
     * Title and message are stored as arguments so that onCreateDialog can read them again when
     * the fragment is recreated.
     */
    public static ProgressDialogFragment newInstance(String title, String msg) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", msg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new ProgressDialog(getActivity());
        mDialog.setTitle(getArguments().getString("title"));
        mDialog.setMessage(getArguments().getString("message"));
        mDialog.setMax(100);
        mDialog.setProgress(0);
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setIndeterminate(false);
        // The back key cannot close it; in this class only reaching the maximum in update
        // dismisses it.
        mDialog.setCancelable(false);

        return mDialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        de.velnerex.crm.module.entity.field.DefaultObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        de.velnerex.crm.module.entity.field.DefaultObservable.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        // Removing the observer again covers destruction without a prior pause. Deleting an
        // observer that is not registered has no effect.
        de.velnerex.crm.module.entity.field.DefaultObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * Simulates a progress bar during sync process.
     * Notifying the observers of {@code de.velnerex.crm.module.entity.field.DefaultObservable}
     * with an {@code Integer} will increment the dialog's progress by that amount.
     */
    @Override
    public void update(Observable observable, Object data) {
        // make sure data is an integer
        if (data instanceof Integer) {
            // Progress adds up: four notifications of 25 reach 100, the max set above, and the
            // dialog is dismissed. Data of any other type is ignored.
            mDialog.incrementProgressBy((int)data);
            // close the dialog if progress limit has been accomplished
            if (mDialog.getProgress() >= mDialog.getMax())
                mDialog.dismiss();
        }
    }
}
