/*
 * Builds one call. The caller adds name/value pairs through addParam, which turns collections into
 * comma lists and drops blank values. execute then hands the whole object to the DiggApiClient
 * that created it. The same parameter list can be read back in three ways: as raw strings by
 * findParam, as typed values by getParam using the ApiParam constants declared at the top, and
 * grouped by name in getParamMap. HTTP settings and the forced-POST flag travel alongside and are
 * exposed through getters.
 */
package com.oblato.api;

import com.oblato.api.model.DiggResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * Represents a request to invoke an API call.
 * 
 * @param <T>
 *            The result type of the API request.
 */
public class ApiRequest<T extends DiggResponse> {

    /**
     * These shared parameter keys decide through their types how getParam parses the stored
     * string; for example position yields a Double and stream_date a Long.
     */
    public static final ApiParam<String> userId = new ApiParam<String>(
            "user_id", String.class);
    public static final ApiParam<String> contentId = new ApiParam<String>(
            "content_id", String.class);
    public static final ApiParam<Double> position = new ApiParam<Double>(
            "position", Double.class);
    public static final ApiParam<String> query = new ApiParam<String>("query",
            String.class);
    public static final ApiParam<String> feedUrl = new ApiParam<String>(
            "feed_url", String.class);
    public static final ApiParam<String> folder = new ApiParam<String>(
            "folder", String.class);
    public static final ApiParam<Long> streamDate = new ApiParam<Long>(
            "stream_date", Long.class);

    private Object value;
    /**
     * Kept in insertion order and may hold the same name more than once; findParam sees only the
     * first match, while getParamMap sees all of them.
     */
    private List<NameValuePair> params = new Vector<NameValuePair>();
    private HttpParams httpParams = new BasicHttpParams();
    private boolean postForced = false;
    private int requestCode;
    private ApiMethod method;
    private boolean requiresAuth;
    private String path;
    private Class<T> resultType;
    private DiggApiClient executor;

    public ApiRequest(int requestCode, ApiMethod method, boolean requiresAuth,
            String path, Class<T> resultType, DiggApiClient executor) {

        this.requestCode = requestCode;
        this.method = method;
        this.requiresAuth = requiresAuth;
        this.path = path;
        this.resultType = resultType;
        this.executor = executor;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public ApiMethod getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public Class<T> getResultType() {
        return resultType;
    }

    public HttpParams getHttpParams() {
        return httpParams;
    }

    public String getUserId() {
        return getParam(userId);
    }

    public boolean isPostForced() {
        return postForced;
    }

    public void setPostForced(boolean postForced) {
        this.postForced = postForced;
    }

    /**
     * Returns the value of the given parameter that was included in the
     * request. If the value cannot be parsed into the paramater's type, the
     * parse exception is thrown.
     */
    public <S> S getParam(ApiParam<S> param) {
        // Null when the name was never added; since addParam never stores blank values, an empty
        // result here means the parameter is absent.
        String value = findParam(param.getName());
        Object result = value;
        if (StringUtils.isEmpty(value)) {
            result = null;
        } else if (param.getType() == Integer.class) {
            // Malformed text throws NumberFormatException from these parse calls, so position
            // "2.5" gives 2.5 but "two" throws.
            result = Integer.parseInt(value);
        } else if (param.getType() == Boolean.class) {
            // parseBoolean never throws; any text other than "true" in any letter case gives
            // false.
            result = Boolean.parseBoolean(value);
        } else if (param.getType() == Long.class) {
            result = Long.parseLong(value);
        } else if (param.getType() == Double.class) {
            result = Double.parseDouble(value);
        } else if (param.getType() == Float.class) {
            result = Float.parseFloat(value);
        } else if (param.getType() == Byte.class) {
            result = Byte.parseByte(value);
        } else if (param.getType() == Short.class) {
            result = Short.parseShort(value);
        } else if (param.getType() == Character.class) {
            // Only the first character is kept, so "xyz" yields 'x'.
            result = value.charAt(0);
        }
        // String and any type not listed above fall through with the raw string, so a mismatched S
        // shows up as a ClassCastException where the caller uses the result, not here.
        @SuppressWarnings("unchecked")
        S castResult = (S) result;
        return castResult;
    }

    /**
     * Linear scan that returns the value of the first pair whose name matches exactly, or null
     * when none does.
     */
    String findParam(String name) {
        String value = null;
        for (NameValuePair pair : params) {
            if (pair.getName().equals(name)) {
                value = pair.getValue();
                break;
            }
        }
        return value;
    }

    /**
     * Adds a parameter to the request if the value is non-null and non-empty.
     * Otherwise, throws an exception if required is true, unless the
     * parameter is the user id.
     */
    public void addParam(boolean required, String name, Object value) {
        // A collection becomes one comma-joined string, so ["12","34"] becomes "12,34"; an empty
        // collection becomes null and then counts as empty below.
        if (value instanceof Iterable<?>) {
            value = isEmpty((Iterable<?>) value) ? null : joinValues((Iterable<?>) value);
        }
        // Whitespace-only values count as empty, but a non-blank value is stored untrimmed, as its
        // toString gives it.
        boolean isEmpty = value == null
                || value.toString().trim().length() == 0;
        if (required && isEmpty) {
            // A required but empty user_id is skipped without error, so a request may go out with
            // no user id.
            if (!name.equals(userId.getName())) {
                throw new IllegalArgumentException("Argument cannot be empty: "
                        + name);
            }
        } else if (!isEmpty) {
            // Appends rather than replaces, so adding the same name twice sends both values.
            params.add(new BasicNameValuePair(name, value.toString()));
        }
    }

    /**
     * Executes the request using the client that created this request.
     * 
     * @return the result of the API request.
     */
    public T execute() {
        // Delegates to the client passed at construction; its result and any exception come
        // straight from that call.
        return executor.execute(this);
    }

    /**
     * Each name maps to all its values in order, so a repeated parameter is sent once per value.
     */
    public Map<String, List<String>> getParamMap() {
        // HashMap loses the order between names, but each list keeps its values in insertion
        // order, so a=1, b=2, a=3 maps a to [1, 3].
        Map<String, List<String>> map = new HashMap<String, List<String>>(params.size());
        for (NameValuePair pair : params) {
            if (!map.containsKey(pair.getName())) {
                map.put(pair.getName(), new Vector<String>());
            }
            map.get(pair.getName()).add(pair.getValue());
        }
        return map;
    }

    /**
     * Returns the live list, so changes made by the caller alter what the request holds.
     */
    public List<NameValuePair> getParams() {
        return params;
    }

    /**
     * Converts a list of values into a comma-delimited string.
     */
    public static String joinValues(Iterable<?> iterable) {
        // StringUtils.join calls toString on each element and treats null elements as empty, so
        // [a, null, b] gives "a,,b".
        return StringUtils.join(iterable, ",");
    }

    public static boolean isEmpty(Iterable<?> iterable) {
        // Null counts as empty, and only the first iterator step is taken, so the iterable is
        // never walked in full.
        return iterable == null || !iterable.iterator().hasNext();
    }
}
