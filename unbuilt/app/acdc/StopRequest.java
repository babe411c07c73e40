/*
 * Parcelable request with no fields of its own; CREATOR hands the class to ClassParcelableCreator
 * to rebuild instances from a Parcel.
 */
package app.acdc;

import android.os.Parcelable;

import parcel.BaseParcelable;
import parcel.ClassParcelableCreator;

public final class StopRequest extends BaseParcelable {
    public static final Parcelable.Creator<StopRequest> CREATOR = new ClassParcelableCreator(StopRequest.class);
}
