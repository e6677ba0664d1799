// Stand-in for the Facebook sign-in SDK: plain holder of a fake Graph answer, not the real SDK.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;

    public GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
