// Stand-in for the Facebook sign-in SDK: a fake access token holding user id and app id, not the real SDK.
package com.facebook;

public class AccessToken {

    private final String userId;
    private final String applicationId;

    public AccessToken(String userId, String applicationId) {
        this.userId = userId;
        this.applicationId = applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public String getApplicationId() {
        return applicationId;
    }
}
