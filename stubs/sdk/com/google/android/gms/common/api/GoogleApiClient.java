/*
 * Records which APIs were added and ignores the context, activity and listener the real client
 * uses to connect.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for Google Play services' GoogleApiClient: there is no service to reach, so it counts as connected with the APIs it was built with. */
public class GoogleApiClient {

    private final Set<Api<?>> apis;

    private GoogleApiClient(Set<Api<?>> apis) {
        this.apis = apis;
    }

    /**
     * Always true, unlike the real client.
     */
    public boolean isConnected() {
        return true;
    }

    public boolean hasConnectedApi(Api<?> api) {
        return apis.contains(api);
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {

        private final Set<Api<?>> apis = new HashSet<>();

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.add(api);
            return this;
        }

        public Builder addApi(Api<?> api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis);
        }
    }
}
