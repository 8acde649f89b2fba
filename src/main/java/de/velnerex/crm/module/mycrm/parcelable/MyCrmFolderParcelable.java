/*
 * A folder node whose children may be any node type, including more folders, which makes the tree
 * recursive. Its children are parceled as a list after the base fields.
 */
package de.velnerex.crm.module.mycrm.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.ArrayList;

@JsonTypeName("FOLDER")
public class MyCrmFolderParcelable extends AbstractMyCrmParcelable {
	/**
	 * Starts empty, so a folder built in code has no null child list.
	 */
	public ArrayList<AbstractMyCrmParcelable> children = new ArrayList<>();
	
	public MyCrmFolderParcelable(){
		_type = "FOLDER";
	}

	private MyCrmFolderParcelable(Parcel pInMe) {
		readFromParcel(pInMe);
	}

	@Override
	public void writeToParcel(Parcel pParcel, int i) {
		super.writeToParcel(pParcel, i);
		// writeList records each child's class, so the mixed node types come back as their own
		// subclasses.
		pParcel.writeList(children);
	}

	@Override
	public void readFromParcel(Parcel pInMe) {
		super.readFromParcel(pInMe);
		// A fresh list is needed because readList appends to the list it is given.
		this.children = new ArrayList<>();
		pInMe.readList(children, AbstractMyCrmParcelable.class.getClassLoader());
	}

	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<MyCrmFolderParcelable> CREATOR = new Parcelable.Creator<MyCrmFolderParcelable>() {

		public MyCrmFolderParcelable createFromParcel(Parcel pInMe) {
			return new MyCrmFolderParcelable(pInMe);
		}

		public MyCrmFolderParcelable[] newArray(int pArg0) {
			return new MyCrmFolderParcelable[pArg0];
		}

	};}
