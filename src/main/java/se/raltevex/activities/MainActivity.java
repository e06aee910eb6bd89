/*
 * Lists job announcements fetched page by page through a Retrofit API and lets the user search,
 * filter by industry and region, pull to refresh and open an item. Search, filter and refresh
 * reset mPage to the first page and call getAnnouncements; a fling near the end of the list raises
 * mPage and fetches the next page. Answers go to loadAnnouncements, which judges from the page
 * size whether more data exists. buildFilterText then shows the chosen industry and region names
 * from lists loaded once at startup. mIsLoading and mNoMoreData stop scroll paging while a load is
 * pending or after the last page.
 */
package se.raltevex.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

import se.raltevex.R;
import se.raltevex.adapters.AnnAdapter;
import se.raltevex.api.VrabotiseApi;
import se.raltevex.dao.Announcement;
import se.raltevex.dao.AnnouncementResponse;
import se.raltevex.dao.Industry;
import se.raltevex.dao.Region;
import se.raltevex.fragments.AdvancedFilterDialog;
import se.raltevex.utils.PreferenceUtil;

public class MainActivity extends ActionBarActivity implements SwipeRefreshLayout.OnRefreshListener, AnnAdapter.OnAnnouncementClickListener, AdvancedFilterDialog.FragmentCommunicator {

     private Toolbar mToolbar;
     private SwipeRefreshLayout mSwipeLayout;
     private ProgressBar mLoader;
     private RecyclerView mAnnouncementsList;
     private SearchView mSearchView;
     private AdvancedFilterDialog mFilterDialog;
     private AnnAdapter mAdapter;
     private StaggeredGridLayoutManager mGridLayoutManager;
     private LinearLayoutManager mLayoutManager;
     /**
      * Set by the scroll listener when the last item or the one before it is in view; read when a
      * fling starts.
      */
     private boolean mLoadMore;
     /**
      * True from a scroll-triggered page request until its answer or failure is handled.
      */
     private boolean mIsLoading;
     /**
      * Page asked for by the latest fetch; the callbacks compare against it to drop answers for an
      * older page.
      */
     private int mPage = 1;
     /**
      * Filter ids sent with every request; they start from the stored preferences, defaulting to
      * null.
      */
     private String mRegionId;
     private String mIndustryId;
     private TextView mEmptyList;
     /**
      * Search text sent with every request; empty at start.
      */
     private String mQuery = "";
     private String mNoInternet;
     private MenuItem mAdvancedFilterMenuItem;
     /**
      * Chooses between the three-column staggered grid and the single linear list, and so which
      * layout manager the scroll listener reads.
      */
     private boolean mIsTablet;
     private TextView mIndustryFilter;
     private TextView mRegionFilter;

     private VrabotiseApi mVrabotiseApi;
     private Retrofit mRetrofit;
     /**
      * Filled asynchronously at startup; null until the response arrives, and it may stay null if
      * the request fails.
      */
     private List<Industry> mIndustries;
     private List<Region> mRegions;

     private static final String BASE_URL = "http://listings.example/api/ann/";
     private static final int FIRST_PAGE = 1;
     private String mEmpty;
     private PreferenceUtil mPrefs;
     /**
      * Set when a page comes back with fewer than 10 items; getAnnouncements then requests nothing
      * until a search, filter or refresh clears it.
      */
     private boolean mNoMoreData;

     /**
      * The final onRefresh needs the views, the API client, the stored filter ids and the swipe
      * layout, so all of those are set up before it.
      */
     @Override
     protected void onCreate(Bundle savedInstanceState) {

          super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_main);
          mNoInternet = getString(R.string.no_internet_available);
          mEmpty = getString(R.string.no_results);
          mPrefs = PreferenceUtil.getInstance(this);
          mIsTablet = getResources().getBoolean(R.bool.is_tablet);
          setupToolbar();
          initViews();
          initRetrofit();
          initSearch();
          initListOfIndustries();
          initListOfRegions();
          initSwipeLayout();
          onRefresh();

     }

     private void initSearch() {

          // Restores the filter ids saved through the filter dialog so the first fetch already
          // uses them.
          mIndustryId = mPrefs.getString(AdvancedFilterDialog.INDUSTRY_ID, null);
          mRegionId = mPrefs.getString(AdvancedFilterDialog.REGION_ID, null);

     }

     private void initRetrofit() {

          mRetrofit = new Retrofit
                  .Builder()
                  .baseUrl(BASE_URL)
                  .addConverterFactory(GsonConverterFactory.create())
                  .build();
          mVrabotiseApi = mRetrofit.create(VrabotiseApi.class);

     }

     private void setupToolbar() {

          mToolbar = (Toolbar) findViewById(R.id.toolbar);
          setSupportActionBar(mToolbar);
          mToolbar.setNavigationIcon(R.drawable.ic_launcher);
          getSupportActionBar().setTitle(getString(R.string.action_bar_title));

     }

     private void initSwipeLayout() {

          Resources resources = getResources();
          mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
          mSwipeLayout.setOnRefreshListener(this);
          mSwipeLayout.setColorSchemeColors(
                  resources.getColor(R.color.blue),
                  resources.getColor(R.color.purple),
                  resources.getColor(R.color.green),
                  resources.getColor(R.color.orange)
          );

     }

     private void initViews() {

          mFilterDialog = new AdvancedFilterDialog();
          mFilterDialog.setListener(this);
          mEmptyList = (TextView) findViewById(R.id.empty);
          mIndustryFilter = (TextView) findViewById(R.id.industry_filter);
          mRegionFilter = (TextView) findViewById(R.id.region_filter);
          mAnnouncementsList = (RecyclerView) findViewById(R.id.announcementList);
          mAnnouncementsList.setOnScrollListener(new RecyclerView.OnScrollListener() {

               @Override
               public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                    // more data is wanted once the last item comes into view
                    if (!mIsTablet) {

                         int visibleItemCount = mLayoutManager.getChildCount();
                         int totalItemCount = mLayoutManager.getItemCount();
                         int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                         // Example: 20 items, first visible 15 and 4 visible gives 19, not below
                         // 19, so more is wanted; with first visible 14 the sum is 18 and nothing
                         // is wanted.
                         mLoadMore = !(firstVisibleItem + visibleItemCount < totalItemCount - 1);

                    }

                    else {

                         int visibleItemCount = mGridLayoutManager.getChildCount();
                         int totalItemCount = mGridLayoutManager.getItemCount();
                         int[] firstItems = mGridLayoutManager.findFirstVisibleItemPositions(null);
                         // The first column's top position stands in for the first visible item.
                         int firstVisibleItem = firstItems[0];
                         mLoadMore = !(firstVisibleItem + visibleItemCount < totalItemCount - 1);

                    }

               }

               @Override
               public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                    // A fling, which passes through the settling state, is what triggers loading
                    // the next page; a drag that simply stops does not.
                    if (newState == RecyclerView.SCROLL_STATE_SETTLING) {

                         isScrollCompleted();

                    }

               }

          });

          mAdapter = new AnnAdapter(this);
          mAnnouncementsList.setAdapter(mAdapter);
          mLoader = (ProgressBar) findViewById(R.id.progressBar);
          initializeRecyclerAdapter();

     }

     private void initializeRecyclerAdapter() {

          mAnnouncementsList.setHasFixedSize(true);

          if (mIsTablet) {

               mGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
               mAnnouncementsList.setLayoutManager(mGridLayoutManager);

          }else {

               mLayoutManager = new LinearLayoutManager(this);
               mAnnouncementsList.setLayoutManager(mLayoutManager);

          }

          mAdapter = new AnnAdapter(this);
          mAdapter.setOnAnnouncementClickListener(this);
          mAnnouncementsList.setAdapter(mAdapter);

     }

     private void showEmptyView() {

          // The empty text shows only while the adapter holds no items, whichever message it
          // currently carries.
          mEmptyList.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);

     }

     private void getAnnouncements() {

          // After the last page nothing is requested and the loader is not shown.
          if(!mNoMoreData) {

               // The progress bar appears only when the swipe spinner is not already showing the
               // load.
               if (!mSwipeLayout.isRefreshing()) {

                    mLoader.setVisibility(View.VISIBLE);

               }

               // The page this request asks for; an answer that arrives after mPage has moved on is
               // dropped.
               final int page = mPage;
               Call<AnnouncementResponse> call = mVrabotiseApi.getAnnouncementResponse(mQuery, mIndustryId, mRegionId, mPage);

               call.enqueue(new Callback<AnnouncementResponse>() {

                    @Override
                    public void onResponse(Response<AnnouncementResponse> response, Retrofit retrofit) {

                         // Example: a search resets mPage to 1 while page 3 is in flight; page 3's
                         // answer then sees 3 != 1 and is ignored.
                         if (page != mPage) {

                              return;

                         }

                         // An error status has no body and counts as a failure.
                         if (!response.isSuccess()) {

                              // Going through onFailure resets the spinners and rolls back the
                              // page, just as a network error does.
                              onFailure(new IOException("HTTP " + response.code()));
                              return;

                         }

                         // buildFilterText runs after each successful page so the filter labels
                         // match the filters used.
                         loadAnnouncements(response.body().getAnnouncements());
                         buildFilterText();

                    }

                    @Override
                    public void onFailure(Throwable t) {

                         if (page != mPage) {

                              return;

                         }

                         Log.e("MainActivity", String.valueOf(t.getLocalizedMessage()));
                         // The empty view's visibility is left as it is.
                         mEmptyList.setText(mNoInternet);
                         mSwipeLayout.setRefreshing(false);
                         mLoader.setVisibility(View.GONE);
                         // A failed next page is asked for again on the next fling.
                         if (page > FIRST_PAGE) {

                              // For example, a failed page 3 sets mPage back to 2, and the next
                              // fling increments it to 3 again.
                              mPage--;

                         }
                         mIsLoading = false;

                    }

               });

          }

     }

     @Override
     public boolean onCreateOptionsMenu(Menu menu) {

          getMenuInflater().inflate(R.menu.menu_main, menu);
          final MenuItem searchItem = menu.findItem(R.id.search);
          mAdvancedFilterMenuItem = menu.findItem(R.id.filter);
          SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

          if (searchItem != null) {

               mSearchView = (SearchView) searchItem.getActionView();

          }

          // mSearchView stays null when the menu has no search item, so it is checked before each
          // use.
          if (mSearchView != null) {

               mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
               mSearchView.setOnQueryTextListener(mSearchQueryListener);

          }

          return true;

     }

     private SearchView.OnQueryTextListener mSearchQueryListener = new SearchView.OnQueryTextListener() {

          @Override
          public boolean onQueryTextSubmit(String query) {

               search(query);
               return true;

          }

          @Override
          public boolean onQueryTextChange(String newText) {

               // While typing, only clearing the box fetches; other changes wait for submit. An
               // empty box reloads page one with no search term.
               if (TextUtils.isEmpty(newText)) {

                    search("");

               }

               return true;
          }

          // Resets paging the same way onRefresh does, and also replaces mQuery.
          public void search(String query) {

               mNoMoreData = false;
               mQuery = query;
               mPage = FIRST_PAGE;
               getAnnouncements();

          }

     };

     @Override
     public boolean onOptionsItemSelected(MenuItem item) {

          int id = item.getItemId();

          // The search item works through its action view, so selecting it needs nothing more
          // here.
          if (id == R.id.search) {

               return true;

          }

          if (id == R.id.filter) {

               if(mSearchView != null) {

                    // Passing the current query lets the dialog hand it back in onFilter, so
                    // applying a filter keeps the search text.
                    mFilterDialog.setSearch(mSearchView.getQuery().toString());

               }

               mFilterDialog.show(getFragmentManager(), "filter_dialog");

          }

          return super.onOptionsItemSelected(item);

     }

     @Override
     public void onRefresh() {

          // A pull starts again from page one and, as a search does, re-enables paging.
          mNoMoreData = false;
          if(!mNoMoreData) {

               mPage = FIRST_PAGE;
               getAnnouncements();

          }else {

               mSwipeLayout.setRefreshing(false);

          }

     }

     /**
      * Requests the next page only when the list is near its end, no scroll-triggered load is
      * pending and the last page has not been reached; mIsLoading then blocks repeat flings until
      * a callback clears it.
      */
     private void isScrollCompleted() {

          if(!mNoMoreData) {

               if (mLoadMore && !mIsLoading) {

                    mPage++;
                    mIsLoading = true;
                    getAnnouncements();

               }

          }

     }

     public void loadAnnouncements(List<Announcement> announcements) {

          // a page with fewer than 10 results is treated as the last one
          mNoMoreData = announcements.size() < 10;
          mSwipeLayout.setRefreshing(false);
          mLoader.setVisibility(View.GONE);
          // mPage here is the page just answered, since stale answers are dropped before this
          // call.
          mAdapter.setAnnouncements(announcements, mPage == FIRST_PAGE);
          mIsLoading = false;
          if (mNoMoreData) {

               // Reaching the last page switches the empty view's text from any earlier
               // no-internet message to the no-results one.
               mEmptyList.setText(mEmpty);

          }
          showEmptyView();

     }

     @Override
     public void onClick(int position) {

          // position indexes the adapter's current list, so it must come from that adapter's click
          // callback.
          Announcement ann = mAdapter.getAnnouncements().get(position);
          Intent intent = new Intent(this, AnnouncementDetails.class);
          intent.putExtra("Announcement", ann);
          startActivity(intent);

     }

     private void initListOfIndustries() {

          Call<List<Industry>> call = mVrabotiseApi.getIndustries();

          call.enqueue(new Callback<List<Industry>>() {

               @Override
               public void onResponse(Response<List<Industry>> response, Retrofit retrofit) {

                    // The body may be null, for example on an error status; buildFilterText checks
                    // for null before using the list.
                    mIndustries = response.body();

               }

               @Override
               public void onFailure(Throwable t) {

                    Log.e("MainActivity", String.valueOf(t.getLocalizedMessage()));

               }

          });

     }

     private void initListOfRegions() {

          Call<List<Region>> call = mVrabotiseApi.getRegions();

          call.enqueue(new Callback<List<Region>>() {

               @Override
               public void onResponse(Response<List<Region>> response, Retrofit retrofit) {

                    // Same handling as the industries list; the value stays null until a response
                    // arrives.
                    mRegions = response.body();

               }

               @Override
               public void onFailure(Throwable t) {

                    Log.e("MainActivity", String.valueOf(t.getLocalizedMessage()));

               }

          });

     }

     /**
      * Hands the dialog whatever lists have arrived so far; either may still be null if its
      * request has not finished or has failed.
      */
     @Override
     public void onAttached() {

          mFilterDialog.setIndustriesList(mIndustries);
          mFilterDialog.setRegionsList(mRegions);

     }

     /**
      * Applies the dialog's choices and refetches from page one with paging re-enabled.
      */
     @Override
     public void onFilter(String searchQuery, String industryId, String regionId) {

          Log.e("Filter ->", "IndustryId: " + industryId + " regionId: " + regionId);
          mQuery = searchQuery;
          mIndustryId = industryId;
          mRegionId = regionId;
          mPage = FIRST_PAGE;
          mNoMoreData = false;
          getAnnouncements();

     }

     private void buildFilterText() {

          // A stored index of 0 means no filter, and index n maps to list entry n-1, so 3 picks
          // the third industry. Nothing is shown while the matching list has not loaded.
          int selectedIndustry = mPrefs.getInt(AdvancedFilterDialog.SELECTED_INDUSTRY_ID, 0);
          int selectedRegion = mPrefs.getInt(AdvancedFilterDialog.SELECTED_REGION_ID, 0);
          Industry industry = (selectedIndustry > 0 && mIndustries != null) ? mIndustries.get(selectedIndustry - 1) : null;
          String indName = (industry == null) ? null : industry.getName();
          Region region = (selectedRegion > 0 && mRegions != null) ? mRegions.get(selectedRegion - 1) : null;
          String regName = (region == null) ? null : region.getName();


          if (indName != null) {

               mIndustryFilter.setText(indName);
               mIndustryFilter.setVisibility(View.VISIBLE);

          }else {

               mIndustryFilter.setVisibility(View.GONE);

          }

          // Each label is shown only when a name was found and hidden otherwise, so clearing a
          // filter also clears its label.
          if (regName != null) {

               mRegionFilter.setText(regName);
               mRegionFilter.setVisibility(View.VISIBLE);

          }else {

               mRegionFilter.setVisibility(View.GONE);

          }

     }

}
