/*
 * Shows a date picker whose start date and outside-touch behaviour come from the fragment
 * arguments, and sends the picked date to a level fragment found by tag. onCreateDialog walks each
 * level container of the main fragment's pager and compares every level's tag with the
 * "fragmentCallerTag" argument. The matching level becomes the date-set listener, which is kept
 * only until detach.
 */
package de.velnerex.crm.module.view.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.LevelContainerFragment;

public class DateDialogFragment extends DialogFragment {
    public final static String YEAR     = "year";
    public final static String MONTH    = "month";
    public final static String DAY      = "day";
    public final static String CLOSEABLE_ON_TOUCH_OUTSIDE   = "closeable";

    DatePickerDialog.OnDateSetListener mListener = null;

    public DateDialogFragment() {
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
                // The main fragment is looked up with its class name as tag. This cast is inside
                // the try, so a wrong type here also ends up as the rethrown exception below.
                CursorMainFragment dummy = (CursorMainFragment)((CursorMainActivity)getActivity()).getSupportFragmentManager().findFragmentByTag(CursorMainFragment.class.getName());
                for (LevelContainerFragment levelContainer : dummy.mLevelContainerPagerAdapter.mFragments) {
                    for (AbstractLevelFragment level : levelContainer.mLevelPagerAdapter.mFragments) {
                        if (level.getTag().equals(getArguments().getString("fragmentCallerTag"))) {
                            // The matched level must implement OnDateSetListener. If no tag
                            // matches, mListener stays null and the picker is built without a
                            // listener.
                            mListener = (DatePickerDialog.OnDateSetListener)level;
                            break;
                        }
                    }
                }
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement DatePickerDialog.OnDateSetListener");
        }

        // Use the date passed in the arguments as the initial date in the picker
        int year    = getArguments().getInt(YEAR);
        // MONTH goes straight to DatePickerDialog, which counts months from 0, so 0 is January and
        // 11 is December. A missing key reads as 0.
        int month   = getArguments().getInt(MONTH);
        int day     = getArguments().getInt(DAY);
        // Closing on an outside touch is off unless the argument is present and true.
        boolean closeable = getArguments().containsKey(CLOSEABLE_ON_TOUCH_OUTSIDE) && getArguments().getBoolean(CLOSEABLE_ON_TOUCH_OUTSIDE);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), 0, mListener, year, month, day) {
            // An empty onStop replaces all of the dialog's own stop handling, including the
            // superclass call.
            @Override
            protected void onStop() {}
        };

        dialog.setCanceledOnTouchOutside(closeable);

        return dialog;
    }
}
