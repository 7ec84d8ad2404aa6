package stickers.app.common.api;

import com.galvomex.tiktokers.bean.ContentApp;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The menu server's one call, relative to the base URL that fetchAppConfig picks.
 */
public interface ApiService {
    /**
     * The path is resolved against the base URL, which Retrofit requires to end with a slash.
     */
    @GET("menu.json")
    Call<ContentApp> getContentApp();
}
