/*
 * Carries what is needed to load a workspace that depends on one relation of a master workspace,
 * and can be passed in a Parcel or copied. Reading restores the base fields first and the relation
 * last, and writing keeps that same order. Before writing, the relation's display name and entity
 * replace the inherited ones. getWorkSpaceCommand looks up the master workspace by id, gives it
 * this resolver's current entry and wraps it with the relation, fragment tag, refresh flag and
 * self id in a LoadDependentWorkSpaceCommand.
 */
package de.velnerex.crm.module.resolver;

import android.os.Parcel;

import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.entity.command.LoadDependentWorkSpaceCommand;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.RelationMetaDataParcelable;

public class SubViewWorkSpaceResolverParcelable extends WorkSpaceResolverParcelable<LoadDependentWorkSpaceCommand>
{
    public static final Creator<SubViewWorkSpaceResolverParcelable> CREATOR = new Creator<SubViewWorkSpaceResolverParcelable>()
    {
        @Override
        public SubViewWorkSpaceResolverParcelable createFromParcel( Parcel in )
        {
            return new SubViewWorkSpaceResolverParcelable( in );
        }

        @Override
        public SubViewWorkSpaceResolverParcelable[] newArray( int size )
        {
            return new SubViewWorkSpaceResolverParcelable[size];
        }
    };
    public RelationMetaDataParcelable mRelation;

    public SubViewWorkSpaceResolverParcelable()
    {
    }

    /**
     * The base parcel constructor is private, so this one implicitly runs the public base
     * constructor and registers the new instance with DefaultObservable before reading the parcel.
     */
    private SubViewWorkSpaceResolverParcelable( Parcel in)
    {
        super.readParcel( in );
        this.mRelation = in.readParcelable( SubViewWorkSpaceResolverParcelable.class.getClassLoader() );
    }

    /**
     * Copies field by field, also through the base no-arg constructor, so the copy registers as an
     * observer too; mRelation and mCurrentEntry are shared references, not new objects.
     */
    public SubViewWorkSpaceResolverParcelable( SubViewWorkSpaceResolverParcelable other )
    {
        this.mDisplayName = other.mDisplayName;
        this.mEntityName = other.mEntityName;
        this.mFragmentTag = other.mFragmentTag;
        this.mMasterWorkSpaceId = other.mMasterWorkSpaceId;
        this.mSelfWorkSpaceId = other.mSelfWorkSpaceId;
        this.mRefreshWsp = other.mRefreshWsp;
        this.mCurrentEntry = other.mCurrentEntry;
        this.mRelation = other.mRelation;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        // update displayName and entity..
        this.mDisplayName = this.mRelation.displayName;
        this.mEntityName = this.mRelation.entity;
        super.writeToParcel( dest, flags );
        // The relation goes last, after the base fields, because the parcel constructor reads it
        // after super.readParcel.
        dest.writeParcelable( this.mRelation, flags );
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public LoadDependentWorkSpaceCommand getWorkSpaceCommand()
    {
        // The master workspace must resolve to a non-null object, because its mCurrentEntry is set
        // on the next line.
        WorkSpaceParcelable masterWorkSpace = WorkSpaceLogicController.resolveWorkSpace( this.mMasterWorkSpaceId );
        masterWorkSpace.mCurrentEntry = mCurrentEntry;
        return new LoadDependentWorkSpaceCommand( masterWorkSpace, this.mRelation, this.mFragmentTag, this.mRefreshWsp, this.mSelfWorkSpaceId );
    }
}
