package tk.valmera;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import tk.valmera.datasource.ILoaderCallback;

/**
 * One photo or video on the map. Two descriptions of the same file are equal, whatever their
 * place, so an edited item replaces the one it was made from.
 */
public class MediaDescription implements Parcelable {
    private LatLng latLng;
    private String path;
    private ILoaderCallback.Type type;

    public MediaDescription(LatLng latLng, String path, ILoaderCallback.Type type) {
        this.latLng = latLng;
        this.path = path;
        this.type = type;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getPath() {
        return path;
    }

    public ILoaderCallback.Type getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaDescription && path.equals(((MediaDescription) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latLng.latitude);
        dest.writeDouble(latLng.longitude);
        dest.writeString(path);
        dest.writeString(type.name());
    }

    public static final Creator<MediaDescription> CREATOR = new Creator<MediaDescription>() {
        @Override
        public MediaDescription createFromParcel(Parcel in) {
            return new MediaDescription(new LatLng(in.readDouble(), in.readDouble()), in.readString(),
                    ILoaderCallback.Type.valueOf(in.readString()));
        }

        @Override
        public MediaDescription[] newArray(int size) {
            return new MediaDescription[size];
        }
    };
}
