/*
 * Callback that receives each message a Connection delivers on its executor.
 */
package com.allatra.common.game;

import org.json.JSONObject;

public interface ConnectionListener {

    void onData(JSONObject data);

}
