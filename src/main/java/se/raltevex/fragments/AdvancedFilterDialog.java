/*
 * Shows a dialog where the user picks an industry, a region and a search text, then stores the
 * choice in preferences and reports it to a listener. Callers pass the lists through
 * setIndustriesList and setRegionsList, and the text through setSearch, before onCreateDialog
 * builds the views; otherwise the spinners show empty lists. onAttach loads the saved ids and
 * calls onAttached on the listener. Spinner callbacks update the chosen ids and positions. The
 * positive button saves them and passes them to onFilter, while the negative button clears the
 * saved state and sends an empty filter.
 */
package se.raltevex.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import se.raltevex.R;
import se.raltevex.adapters.FilterAdapter;
import se.raltevex.dao.Industry;
import se.raltevex.dao.Region;
import se.raltevex.utils.PreferenceUtil;
import se.raltevex.utils.Util;

public class AdvancedFilterDialog extends DialogFragment implements AdapterView.OnItemSelectedListener {

    /**
     * Preference key for the chosen industry id as text, or null for all industries.
     */
    public static final String INDUSTRY_ID = "industryId";

    public static final String REGION_ID = "regionId";

    /**
     * Preference key for the industry spinner position, restored the next time the dialog opens.
     */
    public static final String SELECTED_INDUSTRY_ID = "selected_industryId";

    public static final String SELECTED_REGION_ID = "selected_regionId";

    private FragmentCommunicator mListener;

    private Spinner mIndustries;
    private Spinner mRegions;

    private FilterAdapter mIndustryAdapter;
    private FilterAdapter mRegionsAdapter;

    /**
     * Null means the "all" entry; otherwise the item id as decimal text, so item id 7 becomes "7".
     */
    private String mIndustryId;
    private String mRegionId;

    private int mIndustryPosition;
    private int mRegionPosition;

    private PreferenceUtil mPrefs;

    private EditText mSearch;
    private List<Industry> mIndustriesList = new ArrayList<Industry>();
    private List<Region> mRegionsList = new ArrayList<Region>();

    private String mSearchText = "";

    /**
     * Stays false until the spinner listeners are attached, and onItemSelected ignores every call
     * while it is false.
     */
    private boolean mInitialized;

    public interface FragmentCommunicator {
        void onFilter(final String query, final String industryId, final String regionId);

        void onAttached();
    }

    public void setListener(FragmentCommunicator listener) {
        this.mListener = listener;
    }

    public AdvancedFilterDialog() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.advanced_filter, null);

        initViews(view);

        builder.setView(view)
                .setTitle(getString(R.string.filter_title))
                .setPositiveButton(getString(R.string.search_title), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        search();
                        dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.reset_filter), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        resetFilter();
                        dismiss();
                    }
                });
        return builder.create();
    }

    private void initViews(View view) {
        mIndustries = (Spinner) view.findViewById(R.id.industries);
        mRegions = (Spinner) view.findViewById(R.id.regions);
        mSearch = (EditText) view.findViewById(R.id.search);
        mSearch.setText(mSearchText);
        initSpinners();
    }

    private void initSpinners() {
        mIndustryAdapter = new FilterAdapter(getActivity());
        mIndustryAdapter.setItems(mIndustriesList);
        mIndustries.setAdapter(mIndustryAdapter);

        mRegionsAdapter = new FilterAdapter(getActivity());
        mRegionsAdapter.setItems(mRegionsList);
        mRegions.setAdapter(mRegionsAdapter);

        // mPrefs is only set in onAttach, so before attach the spinners keep their first entry;
        // the saved positions are applied without animation before the listeners are attached.
        if (mPrefs != null) {
            mIndustryPosition = mPrefs.getInt(SELECTED_INDUSTRY_ID, 0);
            mIndustries.setSelection(mIndustryPosition, false);

            mRegionPosition = mPrefs.getInt(SELECTED_REGION_ID, 0);
            mRegions.setSelection(mRegionPosition, false);
        }

        mIndustries.setOnItemSelectedListener(this);
        mRegions.setOnItemSelectedListener(this);

        mInitialized = true;
    }

    public void setIndustriesList(List<Industry> industriesList) {
        // A null or empty list shows a no-internet toast, dismisses the dialog and keeps the
        // previous list unchanged.
        if (industriesList == null || industriesList.size() == 0) {
            Util.showToast(getActivity(), getString(R.string.no_internet_available));
            dismiss();
            return;
        }

        this.mIndustriesList = new ArrayList<Industry>();
        // Position 0 becomes an "all" entry with id -1 ahead of the given items.
        this.mIndustriesList.add(new Industry(-1, getString(R.string.label_all)));
        this.mIndustriesList.addAll(industriesList);
    }

    public void setRegionsList(List<Region> regionsList) {
        if (regionsList == null || regionsList.size() == 0) {
            Util.showToast(getActivity(), getString(R.string.no_internet_available));
            dismiss();
            return;
        }

        this.mRegionsList = new ArrayList<Region>();
        this.mRegionsList.add(new Region(-1, getString(R.string.label_all)));
        this.mRegionsList.addAll(regionsList);
    }

    public void setSearch(String search) {
        if (search != null) {
            this.mSearchText = search;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (mInitialized) {
            if (parent.getId() == R.id.industries) {
                // An id of -1 marks the "all" entry and clears the filter to null; the position is
                // kept so the spinner can be restored on the next open.
                long itemId = mIndustryAdapter.getItemId(position);
                if (itemId != -1) {
                    mIndustryId = "" + itemId;
                } else {
                    this.mIndustryId = null;
                }
                mIndustryPosition = position;
            } else if (parent.getId() == R.id.regions) {
                long itemId = mRegionsAdapter.getItemId(position);
                if (itemId != -1) {
                    mRegionId = "" + itemId;
                } else {
                    this.mRegionId = null;
                }
                mRegionPosition = position;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The saved ids are loaded here, so a search without any new selection sends the previous
        // filter again.
        mPrefs = PreferenceUtil.getInstance(getActivity());

        // Read preferences
        mIndustryId = mPrefs.getString(INDUSTRY_ID, null);
        mRegionId = mPrefs.getString(REGION_ID, null);

        // The listener is optional; without one, attaching only loads the preferences.
        if (mListener != null) {
            mListener.onAttached();
        }
    }

    private void search() {
        // Save preferences
        mPrefs.setInt(SELECTED_INDUSTRY_ID, mIndustryPosition);
        mPrefs.setString(INDUSTRY_ID, mIndustryId);

        mPrefs.setInt(SELECTED_REGION_ID, mRegionPosition);
        mPrefs.setString(REGION_ID, mRegionId);

        if (mListener != null) {
            // The query is read from the text field, so edits made in the dialog are sent, not the
            // text passed to setSearch.
            mListener.onFilter(mSearch.getText().toString(), mIndustryId, mRegionId);
        }
    }

    private void resetFilter() {

        // Position 0 is the "all" entry, so together with the null ids this restores the
        // unfiltered state.
        mPrefs.setInt(SELECTED_INDUSTRY_ID, 0);
        mPrefs.setString(INDUSTRY_ID, null);

        mPrefs.setInt(SELECTED_REGION_ID, 0);
        mPrefs.setString(REGION_ID, null);

        mSearch.setText("");

        // A dialog that the framework recreated has no listener.
        if (mListener != null) {
            mListener.onFilter("", null, null);
        }
    }
}
