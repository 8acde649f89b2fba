/*
 * Resolver that builds a LoadFavoritesWorkSpaceCommand for one entity, together with a selected
 * index and PK. It passes the favorite PKs that FavoriteLogicController fetches for that entity at
 * the moment the command is made. The single-argument constructor starts at index 0 with no
 * selected PK.
 */
package de.velnerex.crm.module.resolver;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.core.persistence.controller.FavoriteLogicController;
import de.velnerex.crm.module.search.command.LoadFavoritesWorkSpaceCommand;

public class EntityFavoritesWorkSpaceResolver extends WorkSpaceResolverParcelable<LoadFavoritesWorkSpaceCommand> {

    public static final Parcelable.Creator<EntityFavoritesWorkSpaceResolver> CREATOR = new Parcelable.Creator<EntityFavoritesWorkSpaceResolver>() {
        public EntityFavoritesWorkSpaceResolver createFromParcel(Parcel in) {
            return new EntityFavoritesWorkSpaceResolver(in);
        }

        public EntityFavoritesWorkSpaceResolver[] newArray(int size) {
            return new EntityFavoritesWorkSpaceResolver[size];
        }
    };

    private int mSelectedIndex;
    private String mSelectedPk;
    public String mEntity;

    public EntityFavoritesWorkSpaceResolver() {
    }

    public EntityFavoritesWorkSpaceResolver(String mEntityName) {
        this(mEntityName, 0, null);
    }

    public EntityFavoritesWorkSpaceResolver(String mEntity, int mSelectedIndex, String mSelectedPk) {
        this.mEntity = mEntity;
        this.mSelectedIndex = mSelectedIndex;
        this.mSelectedPk = mSelectedPk;
    }


    /**
     * Only the entity name is parcelled beyond the base state, so a resolver recreated here has
     * index 0 and a null selected PK, the same as the single-argument constructor.
     */
    private EntityFavoritesWorkSpaceResolver(Parcel in) {
        super.readParcel(in);
        this.mEntity = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mEntity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public LoadFavoritesWorkSpaceCommand getWorkSpaceCommand() {
        // Favorite PKs are looked up on each call, so later changes to the favorites show up in
        // the next command.
        return new LoadFavoritesWorkSpaceCommand(mEntity, FavoriteLogicController.fetchFavoritePksForEntity(mEntity),
                mFragmentTag, mSelectedIndex, mSelectedPk);
    }
}
