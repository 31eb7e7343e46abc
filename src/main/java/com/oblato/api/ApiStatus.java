/*
 * Maps status values found in API responses to named constants, each tied to the ApiMethod that
 * can produce it. Statuses with a numeric code are found by fromCode. Those with code -1 carry a
 * fixed message instead and are found only by fromMessage. Both lookup tables are filled once in
 * the static block.
 */
package com.oblato.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Defines the response status codes that can be returned by API calls.
 */
public enum ApiStatus {
    STATUS_USER_NOT_FOUND(1, ApiMethod.userShow), STATUS_USER_DELETED_ACCOUNT(2,
            ApiMethod.userShow), STATUS_FEED_NOT_FOUND(10, ApiMethod.readerFeed), STATUS_FEED_IS_EMPTY(
            11, ApiMethod.readerFeed), STATUS_FEED_IS_PROTECTED(12, ApiMethod.readerFeed),
    INVALID_EMAIL(-1, ApiMethod.userSettings, "Please use a valid email address"), INVALID_EMAIL2(
            -1, ApiMethod.dailyDiggEmail, "The email address looks invalid"),;

    private static final Map<Integer, ApiStatus> BY_CODE = new HashMap<Integer, ApiStatus>();
    private static final Map<String, ApiStatus> BY_MESSAGE = new HashMap<String, ApiStatus>();

    private int code;
    private ApiMethod method;
    private String message;

    static {
        // Runs after the constants and both maps exist, so values() is complete; code -1 is
        // skipped, so fromCode(-1) returns null rather than one of the email statuses.
        for (ApiStatus status : ApiStatus.values()) {
            if (status.getCode() != -1) {
                BY_CODE.put(status.getCode(), status);
            }
        }
        // Keyed by exact message text: fromMessage("The email address looks invalid") returns
        // INVALID_EMAIL2, while any change in case or spacing returns null.
        for (ApiStatus status : ApiStatus.values()) {
            if (status.getMessage() != null) {
                BY_MESSAGE.put(status.getMessage(), status);
            }
        }
    }

    ApiStatus(int code, ApiMethod method) {
        this(code, method, null);
    }

    ApiStatus(int code, ApiMethod method, String message) {
        this.code = code;
        this.method = method;
        this.message = message;
    }

    /** Returns the code associated with this status code. */
    public int getCode() {
        return code;
    }

    /** Returns the fixed api message associated with this status code. */
    public String getMessage() {
        return message;
    }

    public static ApiStatus fromCode(int code) {
        // Returns null for an unknown code; 10 gives STATUS_FEED_NOT_FOUND, but 3 gives null.
        return BY_CODE.get(code);
    }

    public static ApiStatus fromMessage(String message) {
        return BY_MESSAGE.get(message);
    }
}
