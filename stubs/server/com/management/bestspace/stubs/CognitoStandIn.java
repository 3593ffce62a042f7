package com.management.bestspace.stubs;

import android.content.Context;

/**
 * Stand-in for Amazon Cognito sign-in: instead of asking Cognito, it fills the credential cache that
 * CognitoCachingCredentialsProvider reads (SharedPreferences "com.amazonaws.android.auth", keys namespaced by the
 * app's identity pool id, expiry far ahead; see ../shared/S3-NOTES.md section 2), so MainS3 runs unchanged. The
 * values are any strings: the S3 stand-in checks no signature. Call it after the app's Context exists and before
 * the first S3 call.
 */
public final class CognitoStandIn {
    private static final String POOL = "YOUR_COGNITO_IDENTITY_POOL_ID";

    private CognitoStandIn() {
    }

    public static void signIn(Context context) {
        context.getSharedPreferences("com.amazonaws.android.auth", Context.MODE_PRIVATE).edit()
                .putString(POOL + ".identityId", "us-east-1:00000000-0000-0000-0000-000000000000")
                .putString(POOL + ".accessKey", "LOCALACCESSKEY")
                .putString(POOL + ".secretKey", "localsecretkey")
                .putString(POOL + ".sessionToken", "localsessiontoken")
                .putLong(POOL + ".expirationDate", 4102444800000L)
                .commit();
    }
}
