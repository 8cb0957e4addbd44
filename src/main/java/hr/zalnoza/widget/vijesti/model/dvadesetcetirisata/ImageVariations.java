/*
 * Holds up to three crops of one image (portrait, landscape, cube) plus an orientation tag and a
 * video string, and can be passed between Android components as a Parcelable. getOriginalImage
 * chooses the crop that matches the orientation tag. Equality and hash code look only at the
 * portrait crop.
 */
package hr.zalnoza.widget.vijesti.model.dvadesetcetirisata;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageVariations implements Parcelable {

	private Image portrait;
	private Image landscape;
	private Image cube;
	private String original_orientation;
	private String video;
	
	private static final String PORTRAIT = "portrait";
	private static final String LANDSCAPE = "landscape";
	private static final String CUBE = "cube";
	
	public Image getPortrait() {
		return portrait;
	}

	public void setPortrait(Image portrait) {
		this.portrait = portrait;
	}

	public Image getLandscape() {
		return landscape;
	}

	public void setLandscape(Image landscape) {
		this.landscape = landscape;
	}

	public Image getCube() {
		return cube;
	}

	public void setCube(Image cube) {
		this.cube = cube;
	}

	public String getOriginalOrientation() {
		return original_orientation;
	}

	public void setOriginalOrientation(String original_orientation) {
		this.original_orientation = original_orientation;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}
	
	public Image getOriginalImage() {
		// An orientation other than the three known tags, or null, falls back to landscape; for
		// example "cube" returns cube, and "square" returns landscape.
		return LANDSCAPE.equals(original_orientation) ? this.landscape : PORTRAIT.equals(original_orientation) ? this.portrait : CUBE.equals(original_orientation) ? this.cube : this.landscape;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The fields are written in a fixed order that the Parcel constructor reads back one for
		// one, so any change here must be made there too.
		out.writeParcelable(portrait, flags);
		out.writeParcelable(landscape, flags);
		out.writeParcelable(cube, flags);
		out.writeString(original_orientation);
		out.writeString(video);
	}
	
	private ImageVariations(Parcel in) {
		this.portrait = in.readParcelable(Image.class.getClassLoader());
		this.landscape = in.readParcelable(Image.class.getClassLoader());
		this.cube = in.readParcelable(Image.class.getClassLoader());
		this.original_orientation = in.readString();
		this.video = in.readString();
	}
	
	@Override
	public boolean equals (Object o) {
		boolean result = false;
		if (o instanceof ImageVariations) {
			ImageVariations that = (ImageVariations) o;
			if (that != null) {
				// Only portrait is compared, so two instances with equal portraits but different
				// landscape, cube or orientation values count as equal.
				result = this.portrait == null ? that.portrait == null : this.portrait.equals(that.portrait);
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Hashes the same single field that equals compares, which keeps the two consistent.
		return portrait == null ? 0 : portrait.hashCode();
	}

	public static final Parcelable.Creator<ImageVariations> CREATOR = new Parcelable.Creator<ImageVariations>() {
		public ImageVariations createFromParcel(Parcel in) {
			return new ImageVariations(in);
		}
		
		public ImageVariations[] newArray(int size) {
			return new ImageVariations[size];
		}
	};
}
