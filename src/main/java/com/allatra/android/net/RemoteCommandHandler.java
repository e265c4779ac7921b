/*
 * Callback that receives one remote command's JSON response.
 */
package com.allatra.android.net;

import org.json.JSONObject;

public interface RemoteCommandHandler {
    public void onResponse(JSONObject response);
}
