/*
 * Holds the query echoed in a listing response: search text, industry, region and page under the
 * same keys VrabotiseApi sends as query parameters, plus a records count.
 */
package se.raltevex.dao;

import com.google.gson.annotations.SerializedName;

public class Request {
	@SerializedName("records")
	private int mRecords;
	/**
	 * Industry and region are strings here, matching the String query parameters, even though
	 * Industry ids are ints.
	 */
	@SerializedName("i")
	private String mIndustry;
	@SerializedName("r")
	private String mRegion;
	@SerializedName("s")
	private String mSearch;
	@SerializedName("page")
	private int mPage;

	public int getRecords() {
		return mRecords;
	}

	public void setRecords(int records) {
		mRecords = records;
	}

	public String getIndustry() {
		return mIndustry;
	}

	public void setIndustry(String industry) {
		mIndustry = industry;
	}

	public String getRegion() {
		return mRegion;
	}

	public void setRegion(String region) {
		mRegion = region;
	}

	public String getSearch() {
		return mSearch;
	}

	public void setSearch(String search) {
		mSearch = search;
	}

	public int getPage() {
		return mPage;
	}

	public void setPage(int page) {
		mPage = page;
	}


}
