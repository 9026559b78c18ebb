// Stand-in for Volley's VolleyError: a failed request, with the answer when the server gave one.
package com.android.volley;

public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;

    VolleyError(String message, NetworkResponse networkResponse) {
        super(message);
        this.networkResponse = networkResponse;
    }
}
