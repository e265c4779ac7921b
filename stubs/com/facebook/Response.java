// Stand-in for the Facebook SDK 3 (sign-in service, not rebuilt): the answer to a request.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
    private final GraphObject graphObject;

    Response(GraphObject graphObject) {
        this.graphObject = graphObject;
    }

    public GraphObject getGraphObject() {
        return graphObject;
    }

    /**
     * Never an error in this stub, unlike the SDK.
     */
    public FacebookRequestError getError() {
        return null;
    }
}
