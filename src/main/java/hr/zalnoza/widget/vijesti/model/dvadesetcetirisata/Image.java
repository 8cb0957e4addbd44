/*
 * Carries one picture's medium URL across a Parcel. writeToParcel writes the single string, and
 * the private constructor, reached through CREATOR, reads it back in the same order. Any added
 * field must be written and read at the same position in both.
 */
package hr.zalnoza.widget.vijesti.model.dvadesetcetirisata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One variant of a picture, with the URL of its medium size.
 */
public class Image implements Parcelable {

	private String medium;

	public String getMedium() {
		return medium;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(medium);
	}

	private Image(Parcel in) {
		this.medium = in.readString();
	}

	public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
		public Image createFromParcel(Parcel in) {
			return new Image(in);
		}

		public Image[] newArray(int size) {
			return new Image[size];
		}
	};
}
