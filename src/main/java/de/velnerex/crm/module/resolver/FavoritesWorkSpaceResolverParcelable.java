/*
 * Resolver that reads the favorites workspace from the database through a ReadFromDataBaseCommand
 * filtered on ID equal to Favorite. Only the base state is parcelled, because the query is fixed.
 * When a workspace row comes back, the anonymous command marks its elements as offline available
 * and selects the first element as the current entry. It then hands the workspace to
 * DefaultObservable under the fragment tag before the base UI handling runs.
 */
package de.velnerex.crm.module.resolver;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.core.persistence.command.ReadFromDataBaseCommand;
import de.velnerex.crm.core.persistence.strategy.Condition;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;

import java.util.Observable;

public class FavoritesWorkSpaceResolverParcelable extends WorkSpaceResolverParcelable<ReadFromDataBaseCommand> {

    public static final Parcelable.Creator<FavoritesWorkSpaceResolverParcelable> CREATOR = new Parcelable.Creator<FavoritesWorkSpaceResolverParcelable>() {
        public FavoritesWorkSpaceResolverParcelable createFromParcel(Parcel pc) {
            return new FavoritesWorkSpaceResolverParcelable(pc);
        }

        public FavoritesWorkSpaceResolverParcelable[] newArray(int size) {
            return new FavoritesWorkSpaceResolverParcelable[size];
        }
    };

    public FavoritesWorkSpaceResolverParcelable() {
    }

    private FavoritesWorkSpaceResolverParcelable(Parcel in) {
        super.readParcel(in);
    }

    @Override
    public ReadFromDataBaseCommand getWorkSpaceCommand() {
        return new ReadFromDataBaseCommand<WorkSpaceParcelable>(WorkSpaceParcelable.class,
                new Predicate(new Condition("ID", "Favorite")), mFragmentTag) {
            @Override
            protected boolean handleResultInUI() {
                if (mResultList != null && mResultList.size() > 0) {
                    WorkSpaceParcelable favoritesWorkSpace = mResultList.get(0);
                    // A null or empty element list skips the marking and leaves the current entry
                    // as it was, yet the workspace is still announced below.
                    if (favoritesWorkSpace.elements != null && favoritesWorkSpace.elements.size() > 0) {
                        for (AttributeContainerParcelable element : favoritesWorkSpace.elements) {
                            element.isOfflineAvailable = true;
                        }
                        // The first element becomes the current entry on each load, replacing any
                        // earlier choice.
                        favoritesWorkSpace.mCurrentEntry = favoritesWorkSpace.elements.get(0);
                    }
                    DefaultObservable.getInstance().handleWorkSpaceUpdate(favoritesWorkSpace, mFragmentTag);
                }
                return super.handleResultInUI();
            }
        };
    }

    @Override
    public void update(Observable observable, Object data) {

    }
}
