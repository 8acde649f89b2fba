/*
 * Shows a time picker that starts at the hour and minute given in the arguments, in the device's
 * 12- or 24-hour style. The picked time goes to the level fragment whose tag equals the
 * "fragmentCallerTag" argument. onCreateDialog finds that fragment by scanning every level of
 * every container in the main fragment's pager. The listener reference is cleared on detach.
 */
package de.velnerex.crm.module.view.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.fragment.app.DialogFragment;

import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.LevelContainerFragment;

public class TimeDialogFragment extends DialogFragment {
    public final static String HOUR     = "hour";
    public final static String MINUTE   = "minute";
    public final static String CLOSEABLE_ON_TOUCH_OUTSIDE   = "closeable";

    TimePickerDialog.OnTimeSetListener mListener = null;

    public TimeDialogFragment() {
        // required
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // check if caller implements interface
        try {
            if (getActivity() instanceof CursorMainActivity) {
                // The main fragment is found by its class name as tag. A ClassCastException from
                // this cast is rethrown with the same message as a failed listener cast.
                CursorMainFragment dummy = (CursorMainFragment)((CursorMainActivity)getActivity()).getSupportFragmentManager().findFragmentByTag(CursorMainFragment.class.getName());
                for (LevelContainerFragment levelContainer : dummy.mLevelContainerPagerAdapter.mFragments) {
                    for (AbstractLevelFragment level: levelContainer.mLevelPagerAdapter.mFragments) {
                        if (level.getTag().equals(getArguments().getString("fragmentCallerTag"))) {
                            // The matched level must implement OnTimeSetListener. Without a match,
                            // mListener stays null and the picker gets no listener.
                            mListener = (TimePickerDialog.OnTimeSetListener)level;
                            break;
                        }
                    }
                }
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement TimePickerDialog.OnTimeSetListener");
        }

        // Use the time passed in the arguments as the initial values for the picker
        int hour    = getArguments().getInt(HOUR);
        // Missing HOUR or MINUTE keys read as 0, so the picker then starts at midnight.
        int minute  = getArguments().getInt(MINUTE);
        // Closing on an outside touch is enabled only when the key exists and holds true.
        boolean closeable = getArguments().containsKey(CLOSEABLE_ON_TOUCH_OUTSIDE) && getArguments().getBoolean(CLOSEABLE_ON_TOUCH_OUTSIDE);

        // Create a new instance of TimePickerDialog and return it
        TimePickerDialog dialog = new TimePickerDialog(getActivity(), 0, mListener, hour, minute,
                android.text.format.DateFormat.is24HourFormat(getActivity())) {
            // The empty override keeps the dialog's stop step, including super.onStop, from
            // running at all.
            @Override
            protected void onStop() {}
        };

        dialog.setCanceledOnTouchOutside(closeable);

        return dialog;
    }
}
