package de.velnerex.crm.module.bpm.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class BpmnPhaseItemParcelable implements Parcelable {

    public String title;
    public String description;

    public PhaseItemState phaseItemState;


    public BpmnPhaseItemParcelable() {
        super();
    }

    protected BpmnPhaseItemParcelable(final Parcel in) {
        title = in.readString();
        description = in.readString();
        // valueOf throws if the stored name is not a PhaseItemState constant, so renaming a
        // constant breaks reading the old name.
        phaseItemState = PhaseItemState.valueOf(in.readString());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(title);
        dest.writeString(description);
        // A null state throws here, so phaseItemState must be set before parceling.
        dest.writeString(phaseItemState.name());
    }

    public boolean isLast() {
        return phaseItemState == PhaseItemState.BPM_PHASE_EDIT_END || phaseItemState == PhaseItemState.BPM_PHASE_EDIT_ONE;
    }

    public boolean isStart() {
        return phaseItemState == PhaseItemState.BPM_PHASE_EDIT_START || phaseItemState == PhaseItemState.BPM_PHASE_DONE_START || phaseItemState == PhaseItemState.BPM_PHASE_EDIT_ONE;
    }

    public boolean isEnd() {
        return phaseItemState == PhaseItemState.BPM_PHASE_EDIT_END || phaseItemState == PhaseItemState.BPM_PHASE_TODO_END ||  phaseItemState == PhaseItemState.BPM_PHASE_TODO_OVERFLOW;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BpmnPhaseItemParcelable> CREATOR = new Parcelable.Creator<BpmnPhaseItemParcelable>() {

        @Override
        public BpmnPhaseItemParcelable createFromParcel(final Parcel in) {
            return new BpmnPhaseItemParcelable(in);
        }

        @Override
        public BpmnPhaseItemParcelable[] newArray(final int size) {
            return new BpmnPhaseItemParcelable[size];
        }
    };

    public static enum PhaseItemState {

        BPM_PHASE_DONE,
        BPM_PHASE_DONE_OVERFLOW,
        BPM_PHASE_DONE_START,
        BPM_PHASE_EDIT,
        BPM_PHASE_EDIT_END,
        BPM_PHASE_EDIT_ONE,
        BPM_PHASE_EDIT_START,
        BPM_PHASE_TODO,
        BPM_PHASE_TODO_END,
        BPM_PHASE_TODO_OVERFLOW;

        /* NON JSON */
        public PhaseItemState rootState() {
            // Groups by prefix: DONE variants give BPM_PHASE_DONE, EDIT variants give
            // BPM_PHASE_EDIT, and every other state, e.g. BPM_PHASE_TODO_OVERFLOW, falls to
            // BPM_PHASE_TODO.
            if (this == PhaseItemState.BPM_PHASE_DONE || this == PhaseItemState.BPM_PHASE_DONE_START || this == PhaseItemState.BPM_PHASE_DONE_OVERFLOW) {
                return PhaseItemState.BPM_PHASE_DONE;
            } else if (this == PhaseItemState.BPM_PHASE_EDIT || this == PhaseItemState.BPM_PHASE_EDIT_START || this == PhaseItemState.BPM_PHASE_EDIT_END || this == PhaseItemState.BPM_PHASE_EDIT_ONE) {
                return PhaseItemState.BPM_PHASE_EDIT;
            } else {
                return PhaseItemState.BPM_PHASE_TODO;
            }
        }
    }
}
