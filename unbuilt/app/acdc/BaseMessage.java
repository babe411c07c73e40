/*
 * Abstract parcelable base for messages; its CREATOR passes BaseMessage.class to
 * ClassParcelableCreator for unparcelling.
 */
package app.acdc;

import android.os.Parcelable;

import parcel.BaseParcelable;
import parcel.ClassParcelableCreator;

public abstract class BaseMessage extends BaseParcelable {
    public static final Parcelable.Creator<BaseMessage> CREATOR = new ClassParcelableCreator(BaseMessage.class);
}
