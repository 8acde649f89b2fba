/*
 * Shows a BPMN task as an alert dialog: a vertical stepper of process phases, where the current
 * edit phase expands into a message and option controls, plus dialog buttons that queue task
 * commands. The task container travels as a parcelable in the fragment arguments. onCreateDialog
 * builds the views, and handleEditPhase fills mCommandView with either a NumberPicker and an OK
 * button (LIST) or one button per option (BUTTONS). onResume attaches the click and layout
 * listeners and onPause detaches them, finding the buttons again by tag or id inside mCommandView.
 * Each choice is sent as a command chain to the fragment tagged "RETAINED_FRAGMENT_MAIN".
 */
package de.velnerex.crm.module.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.module.bpm.TaskType;
import de.velnerex.crm.module.bpm.command.ClaimTaskDataCommand;
import de.velnerex.crm.module.bpm.command.CompleteTaskDataCommand;
import de.velnerex.crm.module.bpm.command.DeleteTaskCommand;
import de.velnerex.crm.module.bpm.command.GetTaskDataCommand;
import de.velnerex.crm.module.bpm.parcelable.BpmnPhaseItemParcelable;
import de.velnerex.crm.module.bpm.parcelable.BpmnTaskContainerParcelable;
import de.velnerex.crm.module.bpm.parcelable.OptionPaneTaskParcelable;
import de.velnerex.crm.module.bpm.parcelable.OptionPaneTaskParcelable.OptionsType;
import de.velnerex.crm.module.bpm.parcelable.OptionsTaskParcelable;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dialog for one BPMN task; its state lives in the arguments bundle plus the views built in
 * onCreateDialog.
 */
public class BpmnMessageDialogFragment extends DialogFragment {

  /**
   * Argument key for the task container; onCreateDialog, onResume and onPause all read it from
   * here.
   */
  public static final String MESSAGE = "confirmMessage";

  /**
   * Created only for LIST options; its value is an index into taskData.options, read when the OK
   * button is clicked.
   */
  private NumberPicker mPicker;
  /**
   * Option container inside the edit cell, set by handleEditPhase; it stays null when no edit
   * phase is drawn, and then onResume and onPause do nothing.
   */
  private LinearLayout mCommandView;
  /**
   * Holds the listener created last in onResume; onPause removes this same instance from each
   * option button's observer.
   */
  private TextCutOffListener mTextCutOffListener;

  /**
   * A null container leaves the bundle empty, so nothing is stored under MESSAGE.
   */
  public static BpmnMessageDialogFragment newInstance(BpmnTaskContainerParcelable<OptionPaneTaskParcelable> bpmnTaskContainer) {
    BpmnMessageDialogFragment dialog = new BpmnMessageDialogFragment();
    Bundle bundle = new Bundle();
    if (bpmnTaskContainer != null) {
      bundle.putParcelable(MESSAGE, bpmnTaskContainer);
    }
    dialog.setArguments(bundle);
    return dialog;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Detaches click and layout listeners while paused, mirroring onResume, so no clicks or
    // ellipsis checks run until the fragment resumes.
    BpmnTaskContainerParcelable<OptionPaneTaskParcelable> bpmnTaskContainer = getArguments().getParcelable(MESSAGE);
    if (mCommandView != null && bpmnTaskContainer != null) {
      if (bpmnTaskContainer.taskData.optionsType == OptionsType.BUTTONS) {
        for (OptionsTaskParcelable option : bpmnTaskContainer.taskData.options) {
          // The tag is the boxed hashCode of the option id, the same value handleEditPhase set, so
          // findViewWithTag matches it by equals.
          Button button = (Button) mCommandView.findViewWithTag(option.id.hashCode());
          button.setOnClickListener(null);
          button.getViewTreeObserver().removeOnGlobalLayoutListener(mTextCutOffListener);
        }
      }
      else if (bpmnTaskContainer.taskData.optionsType == OptionsType.LIST) {
        // LIST mode has a single OK button, located by its layout id rather than by a tag.
        Button button = (Button) mCommandView.findViewById(R.id.options_button_item);
        button.setOnClickListener(null);
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    BpmnTaskContainerParcelable<OptionPaneTaskParcelable> bpmnTaskContainer = getArguments().getParcelable(MESSAGE);
    if (mCommandView != null && bpmnTaskContainer != null) {
      if (bpmnTaskContainer.taskData.optionsType == OptionsType.BUTTONS) {
        for (OptionsTaskParcelable option : bpmnTaskContainer.taskData.options) {
          Button button = (Button) mCommandView.findViewWithTag(option.id.hashCode());
          // The task is completed with metaData.id, using taskData.variable as the variable name
          // and this option's id as its value.
          button.setOnClickListener(new ConfirmButtonClickListener(bpmnTaskContainer.metaData.id, bpmnTaskContainer.taskData.variable, option.id));
          // A new listener is made for each button, so the field keeps only the one for the last
          // option.
          mTextCutOffListener = new TextCutOffListener(button);
          ViewTreeObserver viewTreeObserver = button.getViewTreeObserver();
          // Called after every layout pass, which lets the listener see whether the button text
          // ended up ellipsized.
          viewTreeObserver.addOnGlobalLayoutListener(mTextCutOffListener);
        }
      }
      else if (bpmnTaskContainer.taskData.optionsType == OptionsType.LIST) {
        Button button = (Button) mCommandView.findViewById(R.id.options_button_item);
        // The picker is read only at click time, so whatever entry is selected when OK is tapped
        // is sent.
        button.setOnClickListener(new ConfirmListButtonClickListener(bpmnTaskContainer.metaData.id, bpmnTaskContainer.taskData.variable));
      }
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Declared final so the anonymous button listeners below can capture it.
    final BpmnTaskContainerParcelable mBpmnTaskContainer = getArguments().getParcelable(MESSAGE);
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    // Root column that receives, in order, one step row per drawn phase, the edit cell right after
    // the edit phase's row, and a closing row.
    final LinearLayout linearLayout = new LinearLayout(getContext());
    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    linearLayout.setOrientation(LinearLayout.VERTICAL);
    boolean isVisible = mBpmnTaskContainer.phases.isVisible;
    for (BpmnPhaseItemParcelable phase : mBpmnTaskContainer.phases.phases) {
      Drawable drawable = null;
      boolean isEditPhase = isEditPhase(phase);
      if (!isVisible && !isEditPhase) {
        continue;
      }
      final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
      @SuppressLint("InflateParams")
      final View cellView = layoutInflater.inflate(R.layout.stepper_cell_step, null);
      TextView textView = cellView.findViewById(R.id.stepper_text);
      // The edit phase is drawn bold in black_overlay; every other phase is drawn in normal weight
      // in grey.
      textView.setTextColor(ContextCompat.getColor(getContext(), isEditPhase ? R.color.black_overlay : R.color.color_grey_disabled));
      textView.setTypeface(null, isEditPhase ? Typeface.BOLD : Typeface.NORMAL);
      textView.setText(isVisible ? phase.title : "");
      linearLayout.addView(cellView, new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

      // handleEditPhase adds the edit cell after cellView, so the expanded content sits directly
      // under its step row; it returns the edit icon for that row.
      if (isEditPhase) {
        drawable = handleEditPhase(mBpmnTaskContainer, linearLayout, layoutInflater);
      }
      else if (isDonePhase(phase)) {
        drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_step_done);
      }
      else if (isTodoPhase(phase)) {
        drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_step_todo);
      }

      ImageView imageView = cellView.findViewById(R.id.stepper_icon);
      imageView.setImageDrawable(drawable);
      // Connector lines: a start phase hides the line above its icon, an end phase hides the line
      // below, and a middle phase shows both.
      if (phase.isStart() || !isVisible) {
        cellView.findViewById(R.id.stepper_topline).setVisibility(View.INVISIBLE);
        cellView.findViewById(R.id.stepper_bottomline).setVisibility(View.VISIBLE);
      }
      else if (phase.isEnd() || !isVisible) {
        cellView.findViewById(R.id.stepper_topline).setVisibility(View.VISIBLE);
        cellView.findViewById(R.id.stepper_bottomline).setVisibility(View.INVISIBLE);
      }
      else {
        if (isVisible) {
          cellView.findViewById(R.id.stepper_topline).setVisibility(View.VISIBLE);
          cellView.findViewById(R.id.stepper_bottomline).setVisibility(View.VISIBLE);
        }
      }

      // Appends a textless closing row with the finished icon, after the last phase or after the
      // single edit phase shown when phases are hidden.
      if (phase.isLast() || !isVisible) {
        final View lastCellView = layoutInflater.inflate(R.layout.stepper_cell_step, null);
        lastCellView.findViewById(R.id.stepper_topline).setVisibility(View.VISIBLE);
        lastCellView.findViewById(R.id.stepper_bottomline).setVisibility(View.INVISIBLE);

        drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_step_finished);
        imageView = lastCellView.findViewById(R.id.stepper_icon);
        imageView.setImageDrawable(drawable);

        TextView lastStepTextView = lastCellView.findViewById(R.id.stepper_text);
        lastStepTextView.setText("");

        linearLayout.addView(lastCellView, new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
      }

      // In hidden mode only phases in the edit state get past the earlier skip, so this stops the
      // loop after the first one.
      if (!isVisible) {
        break;
      }
    }
    builder.setView(linearLayout);

    // For BPMN_CANDIDATE tasks the positive button queues ClaimTaskDataCommand and then
    // GetTaskDataCommand, and the neutral button offers cancel. For other task types, cancel takes
    // the positive slot, and there is no positive button when cancelling is unavailable.
    if (mBpmnTaskContainer.metaData.taskType == TaskType.BPMN_CANDIDATE) {
      builder.setPositiveButton(getString(R.string.taskList_edit_process), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
          // The dialog is closed before the lookup, so it closes even when no retained fragment is
          // found and nothing is queued.
          dialog.cancel();
          Fragment retainedFragment = getFragmentManager().findFragmentByTag("RETAINED_FRAGMENT_MAIN");
          if (retainedFragment instanceof RetainedFragment) {
            CommandLogicController.getINSTANCE().createCommandChain((RetainedFragment) retainedFragment,
                                                                    new ClaimTaskDataCommand(mBpmnTaskContainer.metaData.id),
                                                                    new GetTaskDataCommand(mBpmnTaskContainer.metaData.id));
          }
        }
      });

      if (mBpmnTaskContainer.metaData.isCancelAvailable) {
        builder.setNeutralButton(getString(R.string.taskList_cancel_process), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            Fragment retainedFragment = getFragmentManager().findFragmentByTag("RETAINED_FRAGMENT_MAIN");
            if (retainedFragment instanceof RetainedFragment) {
              // Deletion is keyed by the process instanceId, not by the task id used for claiming.
              CommandLogicController.getINSTANCE().createCommandChain((RetainedFragment) retainedFragment, new DeleteTaskCommand(mBpmnTaskContainer.metaData.instanceId));
            }
          }
        });
      }
    }
    else {
      if (mBpmnTaskContainer.metaData.isCancelAvailable) {
        builder.setPositiveButton(getString(R.string.taskList_cancel_process), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
            Fragment retainedFragment = getFragmentManager().findFragmentByTag("RETAINED_FRAGMENT_MAIN");
            if (retainedFragment instanceof RetainedFragment) {
              CommandLogicController.getINSTANCE().createCommandChain((RetainedFragment) retainedFragment, new DeleteTaskCommand(mBpmnTaskContainer.metaData.instanceId));
            }
          }
        });
      }
    }

    AlertDialog dialog = builder.create();
    // Tapping outside closes the dialog without queuing any command.
    dialog.setCanceledOnTouchOutside(true);

    return dialog;
  }

  /**
   * Inflates the edit cell: the task title with its task-type icon at 8dp padding, then the
   * description in a secondary colour followed by a blank line, then taskData.message rendered
   * through text2Html, and finally the option controls. It sets mCommandView as a side effect and
   * returns the edit icon for the step row.
   */
  public Drawable handleEditPhase(BpmnTaskContainerParcelable<OptionPaneTaskParcelable> bpmnTaskContainer, LinearLayout linearLayout, LayoutInflater layoutInflater) {
    Drawable drawable;
    drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_step_edit);
    @SuppressLint("InflateParams")
    final View editCellView = layoutInflater.inflate(R.layout.stepper_cell_edit_step, null);
    final TextView titleTextView = editCellView.findViewById(R.id.stepper_text);
    titleTextView.setText(bpmnTaskContainer.metaData.title);
    titleTextView.setCompoundDrawablePadding(Utilities.dp2px(getContext(), 8));
    titleTextView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), bpmnTaskContainer.taskData.iconType.getDrawableRes()), null, null, null);
    final TextView editMessageTextView = editCellView.findViewById(R.id.stepper_edit_message);

    String message = bpmnTaskContainer.metaData.description;
    // If the description is empty, the message text starts directly with the HTML task message.
    if (!Utilities.isEmpty(message)) {
      SpannableString spannableString = new SpannableString(message);
      ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.black_secondary_overlay));
      spannableString.setSpan(foregroundColorSpan, 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      StyleSpan styleSpan = new StyleSpan(Typeface.NORMAL);
      spannableString.setSpan(styleSpan, 0, spannableString.length(), 0);

      editMessageTextView.append(spannableString);
      editMessageTextView.append("\n\n");
    }
    editMessageTextView.append(Utilities.text2Html(bpmnTaskContainer.taskData.message));
    // Posted so the scroll runs after the appended text is laid out, leaving the message showing
    // its first line.
    editMessageTextView.post(
        new Runnable() {
          @Override
          public void run() {
            editMessageTextView.scrollTo(0, 0);
          }
        }
    );

    mCommandView = editCellView.findViewById(R.id.stepper_command_view);
    // Option controls are enabled only for BPMN_USER tasks; for any other type they are shown
    // disabled.
    boolean disable = bpmnTaskContainer.metaData.taskType == TaskType.BPMN_USER;
    // Each option row is full width and 52dp high.
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utilities.dp2px(getContext(), 52));
    List<OptionsTaskParcelable> optionPaneVO = bpmnTaskContainer.taskData.options;
    if (bpmnTaskContainer.taskData.optionsType == OptionsType.LIST) {
      mCommandView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      mCommandView.setVerticalGravity(Gravity.CENTER);

      mPicker = new NumberPicker(getContext());
      // Blocks focus on the picker's inner text field so the soft keyboard does not open.
      mPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

      mPicker.setMinValue(0);
      // With 3 options the range is 0..2 and shows their display names. With one option the max is
      // 0 and no names are set, so the picker shows the number 0; an empty list gives -1, clamped
      // to 0.
      int maxValue = optionPaneVO.size() - 1;
      mPicker.setMaxValue(maxValue > 0 ? maxValue : 0);
      List<String> pickerValues = new ArrayList<>();
      for (OptionsTaskParcelable optionVO : optionPaneVO) {
        pickerValues.add(optionVO.displayName);
      }
      if (maxValue > 0) {
        mPicker.setDisplayedValues(pickerValues.toArray(new String[pickerValues.size()]));
      }
      mPicker.setEnabled(disable);
      mCommandView.addView(mPicker, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                  Utilities.dp2px(getContext(), 60)));

      @SuppressLint("InflateParams")
      final RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(R.layout.option_pane_grid_view_button, null);
      Button button = layout.findViewById(R.id.options_button_item);
      button.setText(getString(R.string.ok));
      button.setEnabled(disable);
      mCommandView.addView(layout, layoutParams);
    }
    else if (bpmnTaskContainer.taskData.optionsType == OptionsType.BUTTONS) {
      // Buttons start in a horizontal row; TextCutOffListener turns the row vertical if a label
      // gets ellipsized.
      mCommandView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      for (OptionsTaskParcelable optionVO : optionPaneVO) {
        @SuppressLint("InflateParams")
        final RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(R.layout.option_pane_grid_view_button, null);
        Button button = layout.findViewById(R.id.options_button_item);
        button.setEnabled(disable);
        // The tag links each button to its option so onResume and onPause can find it again.
        button.setTag(optionVO.id.hashCode());
        button.setText(optionVO.displayName);
        mCommandView.addView(layout, layoutParams);
      }
      mCommandView.setOrientation(LinearLayout.HORIZONTAL);
    }
    // Height 0 with weight 1 lets the edit cell take the vertical space left in the root column.
    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
    layoutParams2.weight = 1.0f;
    linearLayout.addView(editCellView, layoutParams2);
    return drawable;
  }

  /**
   * Each phase matches at most one of these three checks, because each compares rootState() with a
   * different constant.
   */
  private static boolean isEditPhase(BpmnPhaseItemParcelable phase) {
    return phase.phaseItemState.rootState() == BpmnPhaseItemParcelable.PhaseItemState.BPM_PHASE_EDIT;
  }

  private static boolean isTodoPhase(BpmnPhaseItemParcelable phase) {
    return phase.phaseItemState.rootState() == BpmnPhaseItemParcelable.PhaseItemState.BPM_PHASE_TODO;
  }

  private static boolean isDonePhase(BpmnPhaseItemParcelable phase) {
    return phase.phaseItemState.rootState() == BpmnPhaseItemParcelable.PhaseItemState.BPM_PHASE_DONE;
  }

  /**
   * Completes the task with the chosen option's id as the value of the task variable.
   */
  private class ConfirmButtonClickListener implements View.OnClickListener {
    private String mId;
    private String mVariable;
    private String mValue;

    public ConfirmButtonClickListener(String id, String variable, String value) {
      mId = id;
      mVariable = variable;
      mValue = value;
    }

    @Override
    public void onClick(View v) {
      Fragment retainedFragment = getFragmentManager().findFragmentByTag("RETAINED_FRAGMENT_MAIN");
      if (retainedFragment instanceof RetainedFragment) {
        Map<String, Object> variables = new HashMap<>();
        // With no variable name the command is sent with an empty map.
        if (!Utilities.isEmpty(mVariable)) {
          variables.put(mVariable, mValue);
        }
        CompleteTaskDataCommand command = new CompleteTaskDataCommand(mId, variables);
        CommandLogicController.getINSTANCE().createCommandChain((RetainedFragment) retainedFragment, command);
        // Dismissal happens only after a command was queued; if the retained fragment is missing,
        // the dialog stays open.
        BpmnMessageDialogFragment.this.dismiss();
      }
    }
  }

  private class ConfirmListButtonClickListener implements View.OnClickListener {
    private String mId;
    private String mVariable;

    public ConfirmListButtonClickListener(String id, String variable) {
      mId = id;
      mVariable = variable;
    }

    @Override
    public void onClick(View v) {
      Fragment retainedFragment = getFragmentManager().findFragmentByTag("RETAINED_FRAGMENT_MAIN");
      if (retainedFragment instanceof RetainedFragment) {
        Map<String, Object> variables = new HashMap<>();
        if (!Utilities.isEmpty(mVariable)) {
          // The value sent is the picker index as an Integer, not the option id; choosing the
          // third entry sends 2.
          variables.put(mVariable, mPicker.getValue());
        }
        CompleteTaskDataCommand command = new CompleteTaskDataCommand(mId, variables);
        CommandLogicController.getINSTANCE().createCommandChain((RetainedFragment) retainedFragment, command);
        BpmnMessageDialogFragment.this.dismiss();
      }
    }
  }

  /**
   * Switches the option row to vertical once a button label no longer fits.
   */
  private class TextCutOffListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private android.widget.Button mButton;

    public TextCutOffListener(Button button) {
      mButton = button;
    }

    @Override
    public void onGlobalLayout() {
      Layout layout = mButton.getLayout();
      if (layout != null) {
        int lines = layout.getLineCount();
        if (lines > 0) {
          /* Because the text was ellipsized i.e. cut off, we know we have too many characters
          in our text for the width of the TextView */
          int ellipsisCount = layout.getEllipsisCount(lines - 1);
          if (ellipsisCount > 0) {
            // Looks up the container from the dialog's root and stacks all the option buttons, not
            // just the one that was cut off.
            LinearLayout linearLayout = getDialog().findViewById(R.id.stepper_command_view);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
          }
        }
      }
    }
  }
}
