// Stand-in for Firebase Performance's OkHttp wrapper (its served build clashes with protobuf-lite 3.0.1):
// it measures nothing and hands the call to OkHttp.
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public final class FirebasePerfOkHttpClient {
    private FirebasePerfOkHttpClient() {
    }

    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}
