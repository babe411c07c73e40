/*
 * Parcelable message that carries an open file descriptor alongside a raw payload array; both
 * public fields stay null until something assigns them.
 */
package app.acdc;

import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import parcel.BaseParcelable;
import parcel.ClassParcelableCreator;

public final class FileMessage extends BaseParcelable {
    public static final Parcelable.Creator<FileMessage> CREATOR = new ClassParcelableCreator(FileMessage.class);
    public ParcelFileDescriptor fileDescriptor;
    public byte[] payload;
}
