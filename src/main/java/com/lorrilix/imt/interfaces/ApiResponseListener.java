package com.lorrilix.imt.interfaces;

import java.io.IOException;

/**
 * Callback of {@link com.lorrilix.imt.utils.ApiCall}: every reply body or failure arrives here on the main thread.
 */
public interface ApiResponseListener {

    void onResponse(String response, int requestCode) throws IOException;

    void onError(String error, int requestCode);
}
