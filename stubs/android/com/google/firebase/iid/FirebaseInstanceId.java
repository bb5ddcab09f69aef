/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID), which no
 * registry serves in a version that still has FirebaseInstanceIdService. getToken() gives this
 * install's push token: a random id made on first use and kept for the life of the process.
 */
package com.google.firebase.iid;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static final char[] TOKEN_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray();

    private static FirebaseInstanceId sInstance;

    private String mToken;

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    /**
     * @return the push token, in the "instance id:secret" form push tokens have.
     */
    public synchronized String getToken() {
        if (mToken == null) {
            SecureRandom random = new SecureRandom();
            mToken = randomChars(random, 11) + ":" + randomChars(random, 140);
        }
        return mToken;
    }

    private static String randomChars(SecureRandom random, int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(TOKEN_CHARS[random.nextInt(TOKEN_CHARS.length)]);
        }
        return builder.toString();
    }
}
