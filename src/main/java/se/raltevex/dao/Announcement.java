/*
 * Holds one job announcement as parsed from JSON by Gson, with each private field tied to a JSON
 * key through the key constants, and lets it be written to and read from a Parcel. writeToParcel
 * and the Parcel constructor must handle the same twenty values in the same order, and the CREATOR
 * field is how the platform rebuilds instances. All values are kept as received, as strings,
 * except redirect and status.
 */
package se.raltevex.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Announcement implements Parcelable {

    /**
     * The JSON keys that the annotations below name.
     */
    public static final String ANNOUNCEMENT_CODE = "ann_code";
    public static final String ANNOUNCEMENT_URL = "announcementUrl";
    public static final String COMPANY_NAME = "cName";
    public static final String DATE_ADDED = "DateAdded";
    public static final String DATE_FROM = "DateFrom";
    public static final String DATE_TO = "DateTo";
    public static final String DETAILS = "Details";
    public static final String EMAIL = "aEmail";
    public static final String INDUSTRY = "iName";
    public static final String NAME = "Name";
    public static final String OPEN_POSITIONS = "OpenPositions";
    public static final String PHONE = "aPhone";
    public static final String QUALIFICATIONS = "Qualifications";
    public static final String REDIRECT = "redirect";
    public static final String REGION_NAME = "rName";
    public static final String SALARY = "Salary";
    public static final String SOURCE_NAME = "sourceName";
    /**
     * The JSON key Active feeds the int status field, which the list adapter uses as an index into
     * its status label array.
     */
    public static final String STATUS = "Active";
    public static final String TYPE = "tName";
    public static final String WEB_URL = "Website";

    public static final String TAG = "Announcement";

    /**
     * Each annotation ties its field to the key constant above, so renaming a field leaves parsing
     * unchanged, but changing a constant changes which JSON key is read.
     */
    @SerializedName(ANNOUNCEMENT_CODE)
    private String mAnnouncementCode;
    @SerializedName(NAME)
    private String mName;
    @SerializedName(DATE_ADDED)
    private String mDateAdded;
    @SerializedName(COMPANY_NAME)
    private String mCompanyName;
    @SerializedName(INDUSTRY)
    private String mIndustry;
    @SerializedName(SOURCE_NAME)
    private String mSourceName;
    @SerializedName(REGION_NAME)
    private String mRegionName;
    @SerializedName(DATE_FROM)
    private String mDateFrom;
    @SerializedName(DATE_TO)
    private String mDateTo;
    @SerializedName(SALARY)
    private String mSalary;
    @SerializedName(OPEN_POSITIONS)
    private String mOpenPositions;
    @SerializedName(TYPE)
    private String mType;
    @SerializedName(QUALIFICATIONS)
    private String mQualifications;
    @SerializedName(DETAILS)
    private String mDetails;
    @SerializedName(WEB_URL)
    private String mWebUrl;
    @SerializedName(PHONE)
    private String mPhone;
    @SerializedName(EMAIL)
    private String mEmail;
    /**
     * Read from JSON as a boolean; in a Parcel it travels as 1 or 0.
     */
    @SerializedName(REDIRECT)
    private boolean mRedirect;
    /**
     * An integer code, not a label; AnnAdapter maps it through its status string array, so it must
     * stay within that array's range.
     */
    @SerializedName(STATUS)
    private int mStatus;
    @SerializedName(ANNOUNCEMENT_URL)
    private String mAnnouncementUrl;

    public String getAnnouncementCode() {
        return mAnnouncementCode;
    }

    public void setAnnouncementCode(String announcementCode) {
        mAnnouncementCode = announcementCode;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDateAdded() {
        return mDateAdded;
    }

    public void setDateAdded(String dateAdded) {
        mDateAdded = dateAdded;
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    public void setCompanyName(String companyName) {
        mCompanyName = companyName;
    }

    public String getIndustry() {
        return mIndustry;
    }

    public void setIndustry(String industry) {
        mIndustry = industry;
    }

    public String getSourceName() {
        return mSourceName;
    }

    public void setSourceName(String sourceName) {
        mSourceName = sourceName;
    }

    public String getRegionName() {
        return mRegionName;
    }

    public void setRegionName(String regionName) {
        mRegionName = regionName;
    }

    public String getDateFrom() {
        return mDateFrom;
    }

    public void setDateFrom(String dateFrom) {
        mDateFrom = dateFrom;
    }

    public String getDateTo() {
        return mDateTo;
    }

    public void setDateTo(String dateTo) {
        mDateTo = dateTo;
    }

    public String getSalary() {
        return mSalary;
    }

    public void setSalary(String salary) {
        mSalary = salary;
    }

    public String getOpenPositions() {
        return mOpenPositions;
    }

    public void setOpenPositions(String openPositions) {
        mOpenPositions = openPositions;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getQualifications() {
        return mQualifications;
    }

    public void setQualifications(String qualifications) {
        mQualifications = qualifications;
    }

    public String getDetails() {
        return mDetails;
    }

    public void setDetails(String details) {
        mDetails = details;
    }

    public String getWebUrl() {
        return mWebUrl;
    }

    public void setWebUrl(String webUrl) {
        mWebUrl = webUrl;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public boolean isRedirect() {
        return mRedirect;
    }

    public void setRedirect(boolean redirect) {
        mRedirect = redirect;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public String getAnnouncementUrl() {
        return mAnnouncementUrl;
    }

    public void setAnnouncementUrl(String announcementUrl) {
        mAnnouncementUrl = announcementUrl;
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Eighteen strings go first, then redirect, then status; the Parcel constructor must
        // mirror this exact order, or each value lands in the wrong field. Null strings pass
        // through, since writeString records null and readString returns it.
        out.writeString(getAnnouncementCode());
        out.writeString(getName());
        out.writeString(getDateAdded());
        out.writeString(getCompanyName());
        out.writeString(getIndustry());
        out.writeString(getSourceName());
        out.writeString(getRegionName());
        out.writeString(getDateFrom());
        out.writeString(getDateTo());
        out.writeString(getSalary());
        out.writeString(getOpenPositions());
        out.writeString(getType());
        out.writeString(getQualifications());
        out.writeString(getDetails());
        out.writeString(getWebUrl());
        out.writeString(getPhone());
        out.writeString(getEmail());
        out.writeString(getAnnouncementUrl());
        // Encoded as an int: true becomes 1 and false 0, and the reader treats only 1 as true.
        out.writeInt(isRedirect() ? 1 : 0);
        out.writeInt(getStatus());

    }

    /**
     * Reads values back in exactly the order writeToParcel wrote them; a new field must be added
     * at the same spot in both methods.
     */
    public Announcement(Parcel in) {
        setAnnouncementCode(in.readString());
        setName(in.readString());
        setDateAdded(in.readString());
        setCompanyName(in.readString());
        setIndustry(in.readString());
        setSourceName(in.readString());
        setRegionName(in.readString());
        setDateFrom(in.readString());
        setDateTo(in.readString());
        setSalary(in.readString());
        setOpenPositions(in.readString());
        setType(in.readString());
        setQualifications(in.readString());
        setDetails(in.readString());
        setWebUrl(in.readString());
        setPhone(in.readString());
        setEmail(in.readString());
        setAnnouncementUrl(in.readString());
        setRedirect(in.readInt() == 1);
        setStatus(in.readInt());
    }

    /**
     * Gives Gson a no-argument constructor to create instances before it fills the fields.
     */
    public Announcement() {
    }

    /**
     * Android finds this field by the name CREATOR when it unparcels an Announcement, so it must
     * stay public, static and keep that name.
     */
    public static final Parcelable.Creator<Announcement> CREATOR = new Parcelable.Creator<Announcement>() {

        @Override
        public Announcement createFromParcel(Parcel in) {
            return new Announcement(in);
        }

        @Override
        public Announcement[] newArray(int size) {
            // Returns an array of nulls of the given size, for the platform to fill.
            return new Announcement[size];
        }
    };
}
