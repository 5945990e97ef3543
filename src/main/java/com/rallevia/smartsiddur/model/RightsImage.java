/*
 * Parcelable record of an image's author, license and drawable resource id, with the Drawable
 * itself loaded on demand. Only the three data fields go into a parcel, written and read in the
 * same order. The Drawable is therefore loaded again lazily on the receiving side.
 */
package com.rallevia.smartsiddur.model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.rallevia.smartsiddur.util.SSApp;

public class RightsImage implements Parcelable {

	public static final Parcelable.Creator<RightsImage> CREATOR =
			new Parcelable.Creator<RightsImage>() {

				@Override
				public RightsImage createFromParcel(Parcel source) {
					return new RightsImage(source);
				}

				@Override
				public RightsImage[] newArray(int size) {
					return new RightsImage[size];
				}
			};
	private String author;
	private String license;
	/**
	 * -1 marks no resource; getDrawable treats any value of zero or below as having no image.
	 */
	private int resourceId = -1;

	private Drawable drawable;

	public RightsImage() {
	}

	/**
	 * Reads the fields in the exact order writeToParcel writes them: author, license, resourceId.
	 */
	private RightsImage(Parcel source) {
		this.author = source.readString();
		this.license = source.readString();
		this.resourceId = source.readInt();
	}

	public RightsImage(String author, String license, int resourceId) {
		this.author = author;
		this.license = license;
		this.resourceId = resourceId;
	}

	public String getAuthor() {
		return author;
	}

	public String getLicense() {
		return license;
	}

	/**
	 * Loads the drawable from SSApp resources on the first call and caches it. With no valid
	 * resource id it returns null each time.
	 */
	public Drawable getDrawable() {
		if (drawable == null && resourceId > 0) {
			drawable = SSApp.getInstance().getResources().getDrawable(resourceId);
		}

		return drawable;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(author);
		dest.writeString(license);
		dest.writeInt(resourceId);
	}
}
