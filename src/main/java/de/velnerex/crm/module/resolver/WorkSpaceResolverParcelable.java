/*
 * Base resolver holding the ids, names and refresh flag that describe which workspace to load and
 * for which fragment. It can be passed in a Parcel as five strings, then the current entry, then
 * one byte for the flag. Subclasses call readParcel and then read their own fields after these.
 * Instances built with the public constructor observe the DefaultObservable singleton until
 * dispose, so their self id follows workspace recovery events. Its getWorkSpaceCommand returns
 * null, so only subclasses produce a real load command.
 */
package de.velnerex.crm.module.resolver;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.session.parcelable.WorkSpaceRecoveryParcelable;

import java.util.Observable;
import java.util.Observer;

public class WorkSpaceResolverParcelable<A extends AbstractCommand> implements Parcelable, Observer
{
    public String mDisplayName;
    public String mEntityName;
    public String mFragmentTag;
    /**
     * Id of the workspace this resolver loads into; update replaces it when that workspace is
     * recovered under a new id.
     */
    public String mSelfWorkSpaceId;
    /**
     * Id of the master workspace; subclasses and openWorkSpaceAt use it to find the parent
     * workspace.
     */
    public String mMasterWorkSpaceId;

    public AttributeContainerParcelable mCurrentEntry;
    /**
     * Sollen im Workspace alle Daten dieses Modells aus dem Server heraus neu geladen werden.
     * Dies wird dann in der Klasse {@link de.velnerex.crm.module.search.AbstractWorkSpaceLevelFragment} genutzt
     * um zu bestimmen, ob das Workspace umgeschrieben werden soll.
     */
    public boolean mRefreshWsp;

    public WorkSpaceResolverParcelable()
    {
        // The singleton keeps a reference to this instance until dispose or deleteObserver removes
        // it.
        DefaultObservable.getInstance().addObserver( this );
    }

    /**
     * Unlike the public constructor, this one does not register with DefaultObservable.
     */
    private WorkSpaceResolverParcelable( Parcel in )
    {
        readParcel( in );
    }

    /**
     * The read order must match writeToParcel exactly, or every later field gets the wrong value.
     */
    protected void readParcel( Parcel in )
    {
        this.mDisplayName = in.readString();
        this.mEntityName = in.readString();
        this.mFragmentTag = in.readString();
        this.mSelfWorkSpaceId = in.readString();
        this.mMasterWorkSpaceId = in.readString();
        this.mCurrentEntry = in.readParcelable( WorkSpaceResolverParcelable.class.getClassLoader() );
        // Only the byte 1 reads as true; any other byte reads as false.
        this.mRefreshWsp = in.readByte() == (byte) 1;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeString( this.mDisplayName );
        dest.writeString( this.mEntityName );
        dest.writeString( this.mFragmentTag );
        dest.writeString( this.mSelfWorkSpaceId );
        dest.writeString( this.mMasterWorkSpaceId );
        dest.writeParcelable( this.mCurrentEntry, flags );
        dest.writeByte( (byte) (this.mRefreshWsp ? 1 : 0) );
    }

    public static final Creator<WorkSpaceResolverParcelable> CREATOR = new Creator<WorkSpaceResolverParcelable>()
    {
        @Override
        public WorkSpaceResolverParcelable createFromParcel( Parcel in )
        {
            return new WorkSpaceResolverParcelable( in );
        }

        @Override
        public WorkSpaceResolverParcelable[] newArray( int size )
        {
            return new WorkSpaceResolverParcelable[size];
        }
    };

    @Override
    public void update( Observable observable, Object data )
    {
        // Any other event is ignored, and a resolver without a self id is never renamed.
        if ( data instanceof WorkSpaceRecoveryParcelable )
        {
            if ( this.mSelfWorkSpaceId != null )
            {
                WorkSpaceRecoveryParcelable recoveryParcelable = (WorkSpaceRecoveryParcelable) data;
                String oldWorkSpaceId = recoveryParcelable.oldMetaData.id;
                // Example: self id "A", recovery old id "A" and new id "B" gives self id "B"; with
                // old id "C" nothing changes.
                if ( this.mSelfWorkSpaceId.equals( oldWorkSpaceId ) )
                {
                    mSelfWorkSpaceId = recoveryParcelable.newId;
                }
            }
        }
    }

    @JsonIgnore
    public void dispose()
    {
        DefaultObservable.getInstance().deleteObserver( this );
    }

    /**
     * muss in der Sub-Klasse geladen werden
     *
     * @return impl WorkSpaceCommand (in Abhangigkeit zur Resolver-Implementation)
     */
    public A getWorkSpaceCommand()
    {
        // Callers such as resolveWorkSpace add this result to their command list as is.
        return null;
    }
}
