/*
 * Collects request details for a traced HTTP service, driven by ConfigCache settings: headers,
 * parameter names and values, AJAX caller markers and tracked POST parameters. Each profile method
 * formats one line and hands it to ProfileUtil.addProfile on the ActiveObject. Header and
 * parameter failures are written into the profile as exception text rather than thrown. The
 * numeric header readers return 0 for absent, empty or malformed values. httpPostRequestTracking
 * rewrites ao.httpQuery, the same field profileParameter scans when canDoIt is false.
 */
package aries.runtime.tracer.service;

import aries.base.HttpServletRequest;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.json.JSONException;
import aries.json.JSONObject;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ProfileUtil;

import java.util.Enumeration;

class HttpRequestResolver {

    private static final String HTTP_METHOD_POST = "POST";

    String getHttpUserAgent(HttpServletRequest requestWrapper) {
        if (ConfigCache.getBoolean("enable_trace_http_user_agent")) {
            return getHeaderOrNull(requestWrapper, "user-agent");
        }
        return null;
    }

    boolean containsHeader(HttpServletRequest request, String key) {
        // A header whose value is null counts as absent, the same as an empty or null key.
        if (key == null || key.length() <= 0 || getHeaderOrNull(request, key) == null) {
            return false;
        } else {
            return true;
        }
    }

    String getHeaderOrNull(HttpServletRequest request, String name) {
        return FrontEndUtil.getHeaderOrNull(request, name);
    }

    /**
     * Returns 0 when the text is not valid JSON or has no int under the key; only JSONException is
     * caught, so other runtime errors propagate.
     */
    int getIntFromJson(final String strJson, String key) {
        int result = 0;
        try {
            JSONObject jsonObj = new JSONObject(strJson);
            result = jsonObj.getInt(key);
        } catch (JSONException e) {
            Logger.debug("I001", e.getMessage());
        }
        return result;
    }

    boolean isAjaxCall(HttpServletRequest request) {
        // Both the caller txid header and the index header must be present; either one alone is
        // not treated as AJAX.
        return containsHeader(request, "JENNIFER_CALLER_TXID") && containsHeader(request, "JENNIFER_AJAX_INDEX");
    }

    long getAjaxCallerTxidHeaderKey(HttpServletRequest request) {
        return parseLong(request, "JENNIFER_CALLER_TXID");
    }

    short getAjaxIndexHeaderKey(HttpServletRequest request) {
        return parseShort(request, "JENNIFER_AJAX_INDEX");
    }

    void addProfileForHttpHeader(HttpServletRequest request, boolean canIdoIt, final ActiveObject ao) {
        // check http header
        if (ConfigCache.getBoolean("profile_http_header_all")) {
            // profile_http_header_all=true, get all header
            profileHttpHeaderAll(request, ao);
        } else {
            // profile_http_header_all=false, get specified header
            profileHttpHeader(request, ao);
        }

        // check http parameter name
        if (ConfigCache.getBoolean("profile_http_parameter_names")) {
            profileParameterNames(request, ao);
        }
        // check http parameter values
        if (ConfigCache.getValues("profile_http_parameter").length > 0) {
            profileParameter(request, ao, canIdoIt);
        }
    }

    private void profileHttpHeader(final HttpServletRequest request, final ActiveObject ao) {
        String[] profileHttpHeaderKeys = ConfigCache.getValues("profile_http_header");
        if (profileHttpHeaderKeys.length > 0) {
            try {
                StringBuilder ss = new StringBuilder();
                ss.append("HTTP-HEADER : ");
                for (String key : profileHttpHeaderKeys) {
                    // Every configured key is written even if the header is absent, giving for
                    // example "X-Id=null; " for a missing header.
                    ss.append(key).append("=").append(longerThanProfileHttpValueLength(getHeaderOrNull(request, key))).append("; ");
                }
                ProfileUtil.addProfile(ao, ss.toString());
            } catch (Exception e1) {
                ProfileUtil.addProfile(ao, e1.toString());
            }
        }
    }

    private void profileHttpHeaderAll(HttpServletRequest request, final ActiveObject ao) {
        try {
            StringBuilder ss = new StringBuilder();
            ss.append("HTTP-HEADER : ");
            // Names come from the request itself, so every header present is listed, each value
            // truncated to the configured length.
            Enumeration<?> en = request.getHeaderNames();
            while (en.hasMoreElements()) {
                String key = (String) en.nextElement();
                ss.append(key).append("=").append(longerThanProfileHttpValueLength(getHeaderOrNull(request, key))).append("; ");
            }
            ProfileUtil.addProfile(ao, ss.toString());
        } catch (Exception e1) {
            ProfileUtil.addProfile(ao, e1.toString());
        }
    }

    private void profileParameterNames(HttpServletRequest request, ActiveObject ao) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("HTTP-PARAMETER-NAMES : ");
            Enumeration en = request.getParameterNames();
            while (en.hasMoreElements()) {
                String key = (String) en.nextElement();
                if (key == null) {
                    continue;
                }
                sb.append(key).append(",");
            }
            // Drops the final character, the comma after the last name.
            ProfileUtil.addProfile(ao, sb.substring(0, sb.length() - 1));
        } catch (Exception e1) {
            ProfileUtil.addProfile(ao, e1.toString());
        }
    }

    private void profileParameter(HttpServletRequest request, ActiveObject ao, boolean canDoIt) {
        String[] httpParameterValues = ConfigCache.getValues("profile_http_parameter");
        String value;
        try {
            StringBuilder ss = new StringBuilder();
            ss.append("HTTP-PARAMETER : ");
            // With canDoIt true, values come from request.getParameter; otherwise they are cut out
            // of ao.httpQuery and request parameters are not read.
            if (canDoIt) {
                for (String key : httpParameterValues) {
                    value = request.getParameter(key);
                    if (value != null) {
                        ss.append(key).append("=").append(longerThanProfileHttpValueLength(value)).append(";");
                    }
                }
            } else if (ao.httpQuery != null) {
                for (String key : httpParameterValues) {
                    // For key "id" and query "a=1&id=42&b=3", start is 4, final_pos is 7 and the
                    // next '&' is at 9, so the value is "42".
                    int start = ao.httpQuery.indexOf(key + "=");
                    int final_pos = start + key.length() + 1;
                    // final_pos must lie inside the string, so a trailing key with an empty value
                    // such as "id=" is skipped.
                    if (start > -1 && final_pos < ao.httpQuery.length()) {
                        int end = ao.httpQuery.indexOf('&', final_pos);
                        if (end > -1) {
                            value = ao.httpQuery.substring(final_pos, end);
                        } else {
                            value = ao.httpQuery.substring(final_pos);
                        }
                        ss.append(key).append("=").append(longerThanProfileHttpValueLength(value)).append(";");
                    }
                }
            }
            ProfileUtil.addProfile(ao, ss.substring(0, ss.length() - 1));
        } catch (Exception e1) {
            ProfileUtil.addProfile(ao, e1.toString());
        }
    }

    private String longerThanProfileHttpValueLength(String value) {
        if (value == null) return value;
        // Values longer than profile_http_value_length are cut to that length plus "..."; with a
        // limit of 5, "abcdefgh" becomes "abcde...".
        if (value.length() > ConfigCache.getInt("profile_http_value_length")) {
            return value.substring(0, ConfigCache.getInt("profile_http_value_length")) + "...";
        }
        return value;
    }

    void httpPostRequestTracking(HttpServletRequest request, boolean canIdoIt, final ActiveObject ao) {
        String[] httpPostTrackingKey = ConfigCache.getValues("http_post_request_tracking_list");
        // Tracking runs only when keys are configured, the method is exactly POST and canIdoIt is
        // true, checked in that order.
        if (httpPostTrackingKey.length == 0) return;
        if (!request.getMethod().equals(HTTP_METHOD_POST)) return;
        if (!canIdoIt) return;

        String tmp = null;
        for (String key : httpPostTrackingKey) {
            // Keys already visible in the query string or service name are skipped, so they are
            // not recorded twice.
            if (!contains(ao, key))
                tmp = httpPostRequestTracking(request, key, tmp);
        }

        // Tracked pairs are wrapped in braces and placed in front of any existing query, for
        // example "{user=7&page=2}&a=1".
        if (tmp != null)
            ao.httpQuery = "{" + tmp + "}" + ((ao.httpQuery != null) ? "&" + ao.httpQuery : "");
    }

    private boolean contains(final ActiveObject ao, String key) {
        return (ao.httpQuery != null && ao.httpQuery.contains(key + "=")) || ao.serviceName.contains(key + "=");
    }

    private String httpPostRequestTracking(HttpServletRequest request, String key, String tmp) {
        try {
            final String[] value = request.getParameterValues(key);
            if (value != null && value.length > 0) {
                String trackingValue = value[0];
                // Only the first value of a repeated parameter is kept, cut to 80 characters plus
                // "..."; tmp builds up the pairs joined with '&'.
                if (trackingValue.length() > 80) {
                    trackingValue = trackingValue.substring(0, 80) + "...";
                }
                if (tmp == null) {
                    tmp = key + "=" + trackingValue;
                } else {
                    tmp = tmp + "&" + key + "=" + trackingValue;
                }
            }
        } catch (Exception e) {
            Logger.info("I001", e);
        }
        return tmp;
    }

    /**
     * Malformed numbers are logged at debug level and read as 0, so callers cannot tell a real 0
     * from a bad value.
     */
    private short parseShort(String source) {
        try {
            return Short.parseShort(source);
        } catch (NumberFormatException err) {
            Logger.debug("I001", "HttpServiceTrace.parseShort = " + err.getMessage());
        }
        return 0;
    }

    short parseShort(HttpServletRequest request, String name) {
        String hvalue = getHeaderOrNull(request, name);
        // A null or empty header skips parsing and yields 0 with no log entry.
        return (hvalue != null && !"".equals(hvalue)) ? parseShort(hvalue) : 0;
    }

    private int parseInt(String source) {
        try {
            return Integer.parseInt(source);
        } catch (NumberFormatException err) {
            Logger.debug("I001", "HttpServiceTrace.parseInt = " + err.getMessage());
        }
        return 0;
    }

    int parseInt(HttpServletRequest request, String name) {
        String hvalue = getHeaderOrNull(request, name);
        return (hvalue != null && !"".equals(hvalue)) ? parseInt(hvalue) : 0;
    }

    private long parseLong(String source) {
        try {
            return Long.parseLong(source);
        } catch (NumberFormatException err) {
            Logger.debug("I001", "HttpServiceTrace.parseLong = " + err.getMessage());
        }
        return 0L;
    }

    long parseLong(HttpServletRequest request, String name) {
        String hvalue = getHeaderOrNull(request, name);
        return (hvalue != null && !"".equals(hvalue)) ? parseLong(hvalue) : 0;
    }
}
