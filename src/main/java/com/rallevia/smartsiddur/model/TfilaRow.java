/*
 * One displayable prayer row made of a title, a text, a visibility flag and an ExpandState. Rows
 * are built either with the no-arg constructor plus fluent setters or with the Builder; both
 * default to visible and NONE. The int overloads look up a string resource through SSApp at once.
 * Rows travel between components as Parcelables, written and read field by field in the same
 * order.
 */
package com.rallevia.smartsiddur.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.rallevia.smartsiddur.util.SSApp;

public class TfilaRow implements Parcelable {

  public static final Parcelable.Creator<TfilaRow> CREATOR =
      new Parcelable.Creator<TfilaRow>() {

        @Override public TfilaRow createFromParcel(Parcel source) {
          return new TfilaRow(source);
        }

        @Override public TfilaRow[] newArray(int size) {
          return new TfilaRow[size];
        }
      };
  private String title;
  private String text;
  private boolean visible;
  private ExpandState expandState;

  public TfilaRow() {
    this.visible = true;
    this.expandState = ExpandState.NONE;
  }

  /**
   * Copies the builder's values through the setters, so a null expand state from the builder is
   * turned into NONE only when getExpandState is later called.
   */
  private TfilaRow(Builder builder) {
    this.setTitle(builder.title);
    this.setText(builder.text);
    this.setExpandState(builder.expandState);
    this.setVisible(builder.visible);
  }

  private TfilaRow(Parcel source) {
    this.readFromParcel(source);
  }

  public static Builder builder() {
    return new Builder();
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public String getTitle() {
    return this.title;
  }

  public TfilaRow setTitle(int titleRes) {
    this.title = SSApp.getInstance().getString(titleRes);
    return this;
  }

  public TfilaRow setTitle(String title) {
    this.title = title;
    return this;
  }

  public String getText() {
    return this.text;
  }

  public TfilaRow setText(int textRes) {
    this.text = SSApp.getInstance().getString(textRes);
    return this;
  }

  public TfilaRow setText(String text) {
    this.text = text;
    return this;
  }

  public ExpandState getExpandState() {
    // A null state, which setExpandState or the Builder can leave behind, is replaced by NONE on
    // read and stored back.
    if (this.expandState == null) {
      this.expandState = ExpandState.NONE;
    }

    return expandState;
  }

  public TfilaRow setExpandState(ExpandState expandState) {
    this.expandState = expandState;
    return this;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.title);
    dest.writeString(this.text);
    // Visibility is stored inverted: 0 means visible and 1 hidden, matching the == 0 test in
    // readFromParcel.
    dest.writeInt(this.visible ? 0 : 1);
    // Goes through getExpandState so a null state is written as NONE's ordinal. Writing the
    // ordinal ties parcels to the enum's declaration order.
    dest.writeInt(this.getExpandState().ordinal());
  }

  private void readFromParcel(Parcel source) {
    this.title = source.readString();
    this.text = source.readString();
    this.visible = source.readInt() == 0;
    // Indexes values() by the stored ordinal; a number outside the enum's range throws
    // ArrayIndexOutOfBoundsException.
    this.expandState = ExpandState.values()[source.readInt()];
  }

  /**
   * Collects values, and each build call creates a new row from the current values, so one builder
   * can produce several separate rows.
   */
  public static final class Builder {
    private String title;
    private String text;
    private ExpandState expandState;
    private boolean visible;

    private Builder() {
      this.expandState = ExpandState.NONE;
      this.visible = true;
    }

    public Builder setTitle(int titleRes) {
      return this.setTitle(SSApp.getInstance().getString(titleRes));
    }

    public Builder setTitle(String title) {
      this.title = title;
      return this;
    }

    public Builder setText(int textRes) {
      return this.setText(SSApp.getInstance().getString(textRes));
    }

    public Builder setText(String text) {
      this.text = text;
      return this;
    }

    public Builder setExpandState(ExpandState expandState) {
      this.expandState = expandState;
      return this;
    }

    public Builder setVisible(boolean visible) {
      this.visible = visible;
      return this;
    }

    public TfilaRow build() {
      return new TfilaRow(this);
    }
  }
}
