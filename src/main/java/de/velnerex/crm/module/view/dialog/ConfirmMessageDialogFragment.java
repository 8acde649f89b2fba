package de.velnerex.crm.module.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.LevelContainerFragment;
import de.velnerex.crm.module.session.LoginActivity;
import de.velnerex.crm.module.session.LoginFragment;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

/**
 * Generic confirm dialog. Button clicks go to whichever fragment's tag matches "fragmentCallerTag"
 * in the arguments.
 */
public class ConfirmMessageDialogFragment extends DialogFragment {

  public static final String TITLE = "confirmTitle";
  public static final String MESSAGE = "confirmMessage";
  public static final String POSITIVE_BUTTON_TEXT = "confirmPositiveButtonText";
  public static final String NEGATIVE_BUTTON_TEXT = "confirmNegativeButtonText";
  public static final String NEUTRAL_BUTTON_TEXT = "confirmNeutralButtonText";
  public static final String CLOSEABLE_ON_TOUCH_OUTSIDE = "closeable";


  /* The fragment that shows this dialog must implement this interface
   * in order to receive event callbacks.
   * Each method passes the DialogFragment in case the caller needs to query it. */
  public interface ConfirmMessageDialogFragmentListener {
    /**
     * Calling the listener does not dismiss the dialog; the listener has to dismiss it itself.
     */
    void onDialogPositiveClick(DialogFragment dialog);
    void onDialogNegativeClick(DialogFragment dialog);
    void onDialogNeutralClick(DialogFragment dialog);
  }

  // Use this instance of the interface to deliver action events
  ConfirmMessageDialogFragmentListener mListener;

  /**
   * Erzeugt eine neue Instanz vom ConfirmMessageDialog mit den im DialogConfigurationVO spezifizierten Einstellungen.
   */
  public static ConfirmMessageDialogFragment newInstance(DialogConfigurationVO configuration) {
    ConfirmMessageDialogFragment dialog = new ConfirmMessageDialogFragment();
    Bundle bundle = new Bundle();
    // The closeable flag is always stored. Text fields are stored only when non-empty, so an empty
    // text leaves that button or title out.
    bundle.putBoolean(CLOSEABLE_ON_TOUCH_OUTSIDE, configuration.mIsCloseable);
    if (!Utilities.isEmpty(configuration.mDialogTagForListener)) {
      bundle.putString("fragmentCallerTag", configuration.mDialogTagForListener);
    }
    if (!Utilities.isEmpty(configuration.mTitle)) {
      bundle.putString(TITLE, configuration.mTitle);
    }
    if (!Utilities.isEmpty(configuration.mMessage)) {
      bundle.putString(MESSAGE, configuration.mMessage);
    }
    if (!Utilities.isEmpty(configuration.mPositiveButtonText)) {
      bundle.putString(POSITIVE_BUTTON_TEXT, configuration.mPositiveButtonText);
    }
    if (!Utilities.isEmpty(configuration.mNegativeButtonText)) {
      bundle.putString(NEGATIVE_BUTTON_TEXT, configuration.mNegativeButtonText);
    }
    if (!Utilities.isEmpty(configuration.mNeutralButtonText)) {
      bundle.putString(NEUTRAL_BUTTON_TEXT, configuration.mNeutralButtonText);
    }
    dialog.setArguments(bundle);
    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    try {
      if (getActivity() instanceof CursorMainActivity) {
        CursorMainFragment cursorMainFragment;
        cursorMainFragment = (CursorMainFragment) getActivity().getSupportFragmentManager().findFragmentByTag(CursorMainFragment.class.getName());

        // If no caller tag was given, getString returns null and equals is false, so the search
        // continues and no listener is found.
        if (cursorMainFragment.getTag().equals(getArguments().getString("fragmentCallerTag")))
          mListener= cursorMainFragment;
        else {
          boolean isFound = false;
          // Searches each level container, then the level fragments inside it. isFound stops the
          // outer loop once an inner match has been made.
          fragmentLoop:
          for (LevelContainerFragment levelContainer: cursorMainFragment.mLevelContainerPagerAdapter.mFragments) {
            if (isFound)
              break;
            // 1) we check the LevelContainerFragments
            if (levelContainer.getTag().equals(getArguments().getString("fragmentCallerTag"))) {
              mListener = levelContainer;
              break fragmentLoop;
            }
            else { // 2) If we didn't find our caller in the LevelContainerFragments, we check the LevelFragments in the LevelContainerFragments
              levelContainerFragmentLoop:
              for(AbstractLevelFragment levelFragment: levelContainer.mLevelPagerAdapter.mFragments) {
                if (levelFragment.getTag().equals(getArguments().getString("fragmentCallerTag"))) {
                  mListener = levelFragment;
                  isFound = true;
                  break levelContainerFragmentLoop;
                }
              }
            }
          }
        }
      }
      else if (getActivity() instanceof LoginActivity) {
        LoginFragment loginFragment = (LoginFragment) getActivity().getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName());
        if (loginFragment.getTag().equals(getArguments().getString("fragmentCallerTag"))) {
          mListener = loginFragment;
        }
      }
    }
    catch (ClassCastException e) {
      throw new ClassCastException(getActivity().toString() + " must implement ConfirmMessageDialogFragmentListener");
    }
    String title = getArguments().getString(TITLE);
    String message = getArguments().getString(MESSAGE);
    String positiveButtonText = getArguments().getString(POSITIVE_BUTTON_TEXT);
    String negativeButtonText = getArguments().getString(NEGATIVE_BUTTON_TEXT);
    String neutralButtonText = getArguments().getString(NEUTRAL_BUTTON_TEXT);

    // Closeable only when the key is present and true. A missing key means it cannot be closed by
    // touching outside.
    boolean closeable = (!getArguments().containsKey(CLOSEABLE_ON_TOUCH_OUTSIDE) || !getArguments().getBoolean(CLOSEABLE_ON_TOUCH_OUTSIDE)) ? false : true;

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            // Send the positive button event back to the listener
            if (mListener != null) mListener.onDialogPositiveClick(ConfirmMessageDialogFragment.this);
            // in elch fall, dafs aus irgendeinem Grund mal doch keinen mListener geben soll, soll wenigstens der Dialog weg!
            else dialog.dismiss();
          }
        })
        .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            // Send the negative button event back to the listener
            if (mListener != null) mListener.onDialogNegativeClick(ConfirmMessageDialogFragment.this);
            // in elch fall, dafs aus irgendeinem Grund mal doch keinen mListener geben soll, soll wenigstens der Dialog weg!
            else dialog.dismiss();
          }
        })
        .setNeutralButton(neutralButtonText, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            // Send the neutral button event back to the listener
            if (mListener != null) mListener.onDialogNeutralClick(ConfirmMessageDialogFragment.this);
            // in elch fall, dafs aus irgendeinem Grund mal doch keinen mListener geben soll, soll wenigstens der Dialog weg!
            else dialog.dismiss();
          }
        });
    AlertDialog dialog = builder.create();
    dialog.setCanceledOnTouchOutside(closeable);
    return dialog;
  }
}
