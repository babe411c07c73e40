/*
 * Abstract parcelable base for responses; its CREATOR passes BaseResponse.class to
 * ClassParcelableCreator for unparcelling.
 */
package app.acdc;

import android.os.Parcelable;

import parcel.BaseParcelable;
import parcel.ClassParcelableCreator;

public abstract class BaseResponse extends BaseParcelable {
    public static final Parcelable.Creator<BaseResponse> CREATOR = new ClassParcelableCreator(BaseResponse.class);
}
