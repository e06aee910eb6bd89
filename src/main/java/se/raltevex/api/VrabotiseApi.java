/*
 * Declares the three HTTP GET endpoints the app calls through Retrofit: a paged, filtered
 * announcement listing and the lists of regions and industries.
 */
package se.raltevex.api;

import java.util.List;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Query;

import se.raltevex.dao.AnnouncementResponse;
import se.raltevex.dao.Industry;
import se.raltevex.dao.Region;

public interface VrabotiseApi {
    /**
     * Retrofit leaves null String filters out of the URL; page is an int and so is always sent.
     */
    @GET("/api/ann/listing")
    Call<AnnouncementResponse> getAnnouncementResponse(@Query("s") String search,
                                                                  @Query("i") String industry,
                                                                  @Query("r") String region,
                                                                  @Query("page") int page);

    @GET("/api/ann/r")
    Call<List<Region>> getRegions();

    @GET("/api/ann/i")
    Call<List<Industry>> getIndustries();

}
