/*
 * Holds the fields of one video and carries them between screens: writeToParcel flattens them and
 * CREATOR rebuilds them through the Parcel constructor. The copy constructor gives a separate
 * object with the same field values, so setting a field on the copy leaves the source unchanged.
 */
package lib.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video of the chart, the saved list or a search result. Parcelable so screens can pass lists
 * of them in an intent.
 */
public class VideoData implements Parcelable {
	String TAG = "VideoData";

	int idx;
	int rank;
	String videoId;
	String title;
	String name;
	String dateTime;
	String imgUrl;

	public VideoData() {
	}

	public VideoData(VideoData v) {
		idx = v.idx;
		rank = v.rank;
		videoId = v.videoId;
		title = v.title;
		name = v.name;
		dateTime = v.dateTime;
		imgUrl = v.imgUrl;
	}

	/**
	 * Reads in exactly the order writeToParcel writes, two ints then five strings; a new field has
	 * to be added at the same place in both, or every later field is read wrongly.
	 */
	protected VideoData(Parcel in) {
		idx = in.readInt();
		rank = in.readInt();
		videoId = in.readString();
		title = in.readString();
		name = in.readString();
		dateTime = in.readString();
		imgUrl = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(idx);
		dest.writeInt(rank);
		dest.writeString(videoId);
		dest.writeString(title);
		dest.writeString(name);
		dest.writeString(dateTime);
		dest.writeString(imgUrl);
	}

	@Override
	public int describeContents() {
		// 0 because no field here is a file descriptor.
		return 0;
	}

	public static final Creator<VideoData> CREATOR = new Creator<VideoData>() {
		@Override
		public VideoData createFromParcel(Parcel in) {
			return new VideoData(in);
		}

		@Override
		public VideoData[] newArray(int size) {
			return new VideoData[size];
		}
	};

	/**
	 * idx has no getter here; it still travels in the parcel and in the copy.
	 */
	public void setIdx(int idx) { this.idx = idx; }

	public int getRank() { return rank; }
	public void setRank(int rank) { this.rank = rank; }

	public String getVideoId() { return videoId; }
	public void setVideoId(String videoId) { this.videoId = videoId; }

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public String getDateTime() { return dateTime; }
	public void setDateTime(String dateTime) { this.dateTime = dateTime; }

	public String getImgUrl() { return imgUrl; }
	public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
}
