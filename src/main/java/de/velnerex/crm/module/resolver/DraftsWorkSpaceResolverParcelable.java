/*
 * Resolver that loads the stored drafts workspace through a ReadFromDataBaseCommand filtered on ID
 * equal to Drafts_WorkSpace. Only the base state is parcelled, since the query is fixed. When rows
 * come back, the anonymous command takes the first workspace and points its current entry at a
 * locked draft. It then passes the workspace to DefaultObservable under the fragment tag before
 * the base UI handling runs.
 */
package de.velnerex.crm.module.resolver;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.core.persistence.command.ReadFromDataBaseCommand;
import de.velnerex.crm.core.persistence.strategy.Condition;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;

import java.util.Observable;

public class DraftsWorkSpaceResolverParcelable extends WorkSpaceResolverParcelable<ReadFromDataBaseCommand> {

    public static final Parcelable.Creator<DraftsWorkSpaceResolverParcelable> CREATOR = new Parcelable.Creator<DraftsWorkSpaceResolverParcelable>() {
        public DraftsWorkSpaceResolverParcelable createFromParcel(Parcel pc) {
            return new DraftsWorkSpaceResolverParcelable(pc);
        }

        public DraftsWorkSpaceResolverParcelable[] newArray(int size) {
            return new DraftsWorkSpaceResolverParcelable[size];
        }
    };

    public DraftsWorkSpaceResolverParcelable() {
    }

    private DraftsWorkSpaceResolverParcelable(Parcel in) {
        super.readParcel(in);
    }

    @Override
    public ReadFromDataBaseCommand getWorkSpaceCommand() {
        return new ReadFromDataBaseCommand<WorkSpaceParcelable>(WorkSpaceParcelable.class,
                new Predicate(new Condition("ID", "Drafts_WorkSpace")), mFragmentTag) {
            @Override
            protected boolean handleResultInUI() {
                // With no matching row nothing is announced, and the base handling still runs.
                if (mResultList != null && mResultList.size() > 0) {
                    WorkSpaceParcelable draftsWorkSpace = mResultList.get(0);
                    // Walks from last to first and overwrites the current entry at each locked
                    // draft, so the lowest-index locked draft wins. With locked drafts at
                    // positions 1 and 3, position 3 is set first and position 1 last. Without any
                    // locked draft the current entry keeps whatever value it had.
                    for (int i = draftsWorkSpace.elements.size()-1; i >= 0; i--) {
                        AttributeContainerParcelable container = draftsWorkSpace.elements.get(i);
                        if (container instanceof DraftParcelable) {
                            DraftParcelable draft = (DraftParcelable) container;
                            if (draft.isLocked) {
                                draftsWorkSpace.mCurrentEntry = draft;
                            }
                        }
                    }
                    DefaultObservable.getInstance().handleWorkSpaceUpdate(draftsWorkSpace, mFragmentTag);
                }
                return super.handleResultInUI();
            }
        };
    }

    @Override
    public void update(Observable observable, Object data) {

    }
}
