/*
 * Parcelable status with a numeric code and its text; the public fields default to 0 and null
 * until set.
 */
package app.acdc;

import android.os.Parcelable;

import parcel.BaseParcelable;
import parcel.ClassParcelableCreator;

public final class StatusMessage extends BaseParcelable {
    public static final Parcelable.Creator<StatusMessage> CREATOR = new ClassParcelableCreator(StatusMessage.class);
    public int statusCode;
    public String statusText;
}
