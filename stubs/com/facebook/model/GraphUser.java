// Stand-in for the Facebook SDK 3 (sign-in service, not rebuilt): a user of the graph.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {
    public GraphUser(JSONObject json) {
        super(json);
    }

    public String getId() {
        return getInnerJSONObject().optString("id");
    }

    public String getFirstName() {
        return getInnerJSONObject().optString("first_name");
    }
}
