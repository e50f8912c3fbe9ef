/* Stand-in for Fast Android Networking's listener: it gets a request's JSON reply, or its error. */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

public interface JSONObjectRequestListener {

    void onResponse(JSONObject response);

    void onError(ANError anError);
}
