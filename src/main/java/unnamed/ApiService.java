/*
 * Retrofit endpoint declarations. Each method returns an unexecuted Call whose raw ResponseBody
 * the caller must execute or enqueue, then parse. Relative paths resolve against the Retrofit base
 * URL, and @Url methods take their own address.
 */
package unnamed;

import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiService {

    @GET
    @Headers("Referer: com.jalletia.musikblackpinkmp3")
    Call<ResponseBody> fetchPage(@Url String url);

    @GET("api.php")
    @Headers("Referer: com.jalletia.musikblackpinkmp3")
    Call<ResponseBody> fetchApi(@QueryMap HashMap<String, String> params);

    /**
     * Same as fetchPage, but it sends no Referer header.
     */
    @GET
    Call<ResponseBody> fetchRawPage(@Url String url);

    @GET("api_search.php")
    @Headers("Referer: com.jalletia.musikblackpinkmp3")
    Call<ResponseBody> searchApi(@QueryMap HashMap<String, String> params);

    @GET("tracks")
    Call<ResponseBody> getTracks(@QueryMap HashMap<String, String> params);

}
