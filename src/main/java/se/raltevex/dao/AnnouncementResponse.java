/*
 * Maps one page of the listing response: the announcements themselves, a timestamp, the echoed
 * query and a total count, each bound to a JSON key by its annotation.
 */
package se.raltevex.dao;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AnnouncementResponse {

	public static final String ANNOUNCEMENTS_NODE = "announcements";

	/**
	 * Left null by Gson when the key is absent; AnnAdapter.setAnnouncements accepts null only on a
	 * reset.
	 */
	@SerializedName(ANNOUNCEMENTS_NODE)
	private List<Announcement> mAnnouncements;

	@SerializedName("timestamp")
	private long mTimestamp;

	@SerializedName("request")
	private Request mRequest;

	@SerializedName("total")
	private int mTotal;

	public List<Announcement> getAnnouncements() {
		return mAnnouncements;
	}

	public void setAnnouncements(List<Announcement> announcements) {
		mAnnouncements = announcements;
	}

	public long getTimestamp() {
		return mTimestamp;
	}

	public void setTimestamp(long timestamp) {
		mTimestamp = timestamp;
	}

	public Request getRequest() {
		return mRequest;
	}

	public void setRequest(Request request) {
		mRequest = request;
	}

	public int getTotal() {
		return mTotal;
	}

	public void setTotal(int total) {
		mTotal = total;
	}

}
