/*
 * Shows Announcement objects as RecyclerView rows, filling eight text fields per row and sliding
 * newly reached rows into place. A click on any row view goes to the adapter, which reads the
 * position stored in the view's tag at bind time and forwards it to the registered
 * OnAnnouncementClickListener. Status codes become labels through a string array loaded once in
 * the constructor.
 */
package se.raltevex.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import se.raltevex.R;
import se.raltevex.dao.Announcement;

public class AnnAdapter extends RecyclerView.Adapter<AnnAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Non-static so it can register the enclosing adapter, AnnAdapter.this, as the row's click
     * listener; the eight view lookups happen once per created row, not on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mAnnTitle;
        public TextView mAnnCompany;
        public TextView mAnnIndustry;
        public TextView mAnnRegion;
        public TextView mAnnSource;
        public TextView mAnnDetails;
        public TextView mAnnStatus;
        public TextView mAnnDateAdded;

        public ViewHolder(View itemView) {
            super(itemView);
            mAnnTitle = (TextView) itemView.findViewById(R.id.annTitle);
            mAnnCompany = (TextView) itemView.findViewById(R.id.annCompany);
            mAnnIndustry = (TextView) itemView.findViewById(R.id.annIndustry);
            mAnnRegion = (TextView) itemView.findViewById(R.id.annRegion);
            mAnnSource = (TextView) itemView.findViewById(R.id.annSource);
            mAnnDetails = (TextView) itemView.findViewById(R.id.annDetails);
            mAnnStatus = (TextView) itemView.findViewById(R.id.annStatus);
            mAnnDateAdded = (TextView) itemView.findViewById(R.id.annDateAdded);

            itemView.setOnClickListener(AnnAdapter.this);
        }

    }

    public interface OnAnnouncementClickListener {
        void onClick(int position);
    }

    private static final String TAG = "AnnouncementAdapter";
    private static final String B_TAG = "<b>";
    private static final String CLOSE_B_TAG = "</b> ";

    private List<Announcement> mAnnouncements;
    private Context mContext;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     */
    private int mLastPosition = -1;

    /**
     * Indexed directly by Announcement.getStatus(), so every status value must lie within this
     * array's range.
     */
    private String[] mStatus;

    private OnAnnouncementClickListener mListener;

    public AnnAdapter(Context context) {
        mContext = context;
        mAnnouncements = new ArrayList<>();
        mStatus = context.getResources().getStringArray(R.array.status);
    }

    /**
     * With reset, the adapter keeps the given list object itself, and a null list is kept as an
     * empty one, so it shows zero rows and later rows can be appended.
     * Otherwise the rows are appended to the current list. mLastPosition is not reset in either
     * case.
     */
    public void setAnnouncements(List<Announcement> announcements, boolean reset) {
        if (reset) {
            mAnnouncements = (announcements == null) ? new ArrayList<Announcement>() : announcements;
        } else {
            // The argument must be non-null here, since addAll reads it; the new rows follow the
            // existing ones.
            mAnnouncements.addAll(announcements);
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so a caller that edits it must notify the adapter itself.
     */
    public List<Announcement> getAnnouncements() {
        return mAnnouncements;
    }

    @Override
    public void onClick(View v) {
        // Needs the view's id to be itemView and a listener to be set; the tag is unboxed to int,
        // so the row must already have been bound.
        if (v.getId() == R.id.itemView && mListener != null) {
            mListener.onClick((int) v.getTag());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.annoincement_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        Announcement current = mAnnouncements.get(i);

        viewHolder.mAnnTitle.setText(current.getName());
        setFormattedText(viewHolder.mAnnCompany, R.string.ann_company, current.getCompanyName());
        setFormattedText(viewHolder.mAnnIndustry, R.string.ann_industry, current.getIndustry());
        setFormattedText(viewHolder.mAnnRegion, R.string.ann_region, current.getRegionName());
        setFormattedText(viewHolder.mAnnSource, R.string.ann_source, current.getSourceName());
        setFormattedText(viewHolder.mAnnDetails, R.string.ann_details, current.getDetails());
        viewHolder.mAnnStatus.setText(mStatus[current.getStatus()]);
        // The resource text is used as a String.format pattern, with the raw date string as its
        // argument.
        viewHolder.mAnnDateAdded.setText(String.format(mContext.getString(R.string.ann_date_added), current.getDateAdded()));

        // After rows 0 to 5 bind, mLastPosition is 5, so scrolling back to row 3 shows it without
        // motion while row 6 slides in. A reset list keeps the old maximum, so its rows up to that
        // position do not animate.
        if (i > mLastPosition) {
            // Starts one full row height below (Y at 1.0 of its own size) and ends at rest, with
            // no sideways move.
            TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f
                    , Animation.RELATIVE_TO_SELF, 0.0f
                    , Animation.RELATIVE_TO_SELF, 1.0f
                    , Animation.RELATIVE_TO_SELF, 0.0f
            );

            anim.setDuration(600);
            viewHolder.itemView.startAnimation(anim);
            mLastPosition = i;
        }

        // Rewritten on every bind because recycled views move between positions.
        viewHolder.itemView.setTag(i);
    }

    /**
     * Hides null, empty or whitespace-only values; otherwise a label text Region and value North
     * give <b>Region</b> North. The value also passes through Html.fromHtml, so any markup in it
     * is rendered.
     */
    private void setFormattedText(TextView tv, int stringId, String value) {
        if (value == null || "".equals(value.trim())) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(Html.fromHtml(B_TAG + mContext.getString(stringId) + CLOSE_B_TAG + value));
            tv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return (mAnnouncements == null) ? 0 : mAnnouncements.size();
    }

    public void setOnAnnouncementClickListener(OnAnnouncementClickListener listener) {
        mListener = listener;
    }

}
