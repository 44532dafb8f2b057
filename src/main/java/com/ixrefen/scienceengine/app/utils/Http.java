/*
 * Sends HTTP requests through libGDX's Gdx.net and hands each outcome to an IDoneCallback.
 * httpPost form-encodes name/value pairs into the body, httpPostParamsInHeader sends a map as
 * request headers with raw bytes as the body, and httpGet appends the encoded pairs to the URL as
 * a query. Outside WebGL each request gets a User-Agent built from a fixed prefix, the app name
 * and the platform version, and bodies go out as streams. On WebGL bodies go out as strings.
 * Per-value encoding comes from the platform adapter that AbstractLearningGame supplies, and
 * ResponseListener turns every result into a single callback.done call.
 */
package com.ixrefen.scienceengine.app.utils;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net.HttpMethods;
import com.badlogic.gdx.Net.HttpRequest;
import com.badlogic.gdx.Net.HttpResponse;
import com.badlogic.gdx.Net.HttpResponseListener;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.tutor.IDoneCallback;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public class Http {

    /**
     * The app name and platform version are appended with no separator, so version "1.2" makes the
     * header end in "Mobile/ScienceGame1.2".
     */
    private static final String IPAD_USER_AGENT = "Mozilla/5.0 (iPad; U; CPU OS 3_2_1 like Mac OS X; en-us) AppleWebKit/531.21.10 (KHTML, like Gecko) Mobile/";
    private static final String USER_AGENT_HEADER = "User-Agent";
    private static final String APP_NAME = "ScienceGame";

    /** 
     * Make a post request 
     * The params are a list of name and params given in sequence
     */
    public static void httpPost(String baseUrl, String path, final IDoneCallback<HttpResponse> callback, String... params) {
        IPlatformAdapter platform = AbstractLearningGame.getPlatformAdapter();
        HttpRequest httpRequest = new HttpRequest(HttpMethods.POST);
        httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
        // A space delimiter tells encodeUrlParams not to add a leading separator, so pairs
        // ("a","1","b","2") become the body "a=1&b=2".
        byte[] content = {};
        try {
            content = encodeUrlParams(platform, ' ', params).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            // Returning here means the request is never sent and the callback is never called.
            return;
        }
        if (Gdx.app.getType() != ApplicationType.WebGL) {
            httpRequest.setHeader(USER_AGENT_HEADER, IPAD_USER_AGENT + APP_NAME + platform.getVersion());
            // Outside WebGL the body goes as a stream whose declared length is the byte count, not
            // the character count.
            httpRequest.setContent(new ByteArrayInputStream(content), content.length);
        } else {
            httpRequest.setHeader("version", platform.getVersion());
            // WebGL takes the body as a string, and a "version" header stands in for the
            // User-Agent.
            httpRequest.setContent(new String(content));
        }
        
        httpRequest.setUrl(baseUrl + path);
        // The listener keeps only the URL without query parameters, and uses it solely in the
        // failure log.
        HttpResponseListener httpResponseListener = new ResponseListener(baseUrl+path, callback);
        Gdx.net.sendHttpRequest(httpRequest, httpResponseListener);
    }

    public static void httpPostParamsInHeader(String baseUrl, String path,
            String contentType, Map<String,String> params, byte[] data, final IDoneCallback<HttpResponse> callback) {
        IPlatformAdapter platform = AbstractLearningGame.getPlatformAdapter();
        HttpRequest httpRequest = new HttpRequest(HttpMethods.POST);
        // The map entries are set before Content-Type and User-Agent, so a map key with either
        // name is replaced by the value set below.
        for (Map.Entry<String, String> param : params.entrySet()) {
            httpRequest.setHeader(param.getKey(), param.getValue());
        }
        httpRequest.setHeader("Content-Type", contentType);
        if (Gdx.app.getType() != ApplicationType.WebGL) {
            httpRequest.setHeader(USER_AGENT_HEADER, IPAD_USER_AGENT + APP_NAME + platform.getVersion());
            httpRequest.setContent(new ByteArrayInputStream(data), data.length);
        } else {
            // The bytes are turned into a string with the platform's default charset, and unlike
            // httpPost no version header is sent.
            httpRequest.setContent(new String(data));
        }
        
        httpRequest.setUrl(baseUrl + path);
        HttpResponseListener httpResponseListener = new ResponseListener(
                baseUrl + path, callback);
        Gdx.net.sendHttpRequest(httpRequest, httpResponseListener);
        
    }

    public static void httpGet(String baseUrl, String path, final IDoneCallback<HttpResponse> callback, String... params) {
        IPlatformAdapter platform = AbstractLearningGame.getPlatformAdapter();
        HttpRequest httpRequest = new HttpRequest(HttpMethods.GET);
        if (Gdx.app.getType() != ApplicationType.WebGL) {
            httpRequest.setHeader(USER_AGENT_HEADER, IPAD_USER_AGENT + APP_NAME + platform.getVersion());
        }
        // The separator is '&' if the URL already has a query and '?' otherwise, so "/a" with
        // ("x","1") gives "/a?x=1" and "/a?k=v" gives "/a?k=v&x=1". If every value is null,
        // nothing is appended.
        String params2 = encodeUrlParams(platform, (baseUrl + path).contains("?") ? '&' : '?', params);
        httpRequest.setUrl(baseUrl + path + params2);
        HttpResponseListener httpResponseListener = new ResponseListener(baseUrl+path, callback);
        Gdx.net.sendHttpRequest(httpRequest, httpResponseListener);
    }

    /** Url encode parameters given */
    public static String encodeUrlParams(IPlatformAdapter platformAdapter, char delimiter, String... params) {
        StringBuilder buffer = new StringBuilder();
        // Params are read as name/value pairs, so their count must be even. Only values are
        // encoded, and names are copied as they are.
        for (int i = 0; i < params.length; i += 2) {
            // A null value drops the whole pair without using up the delimiter, so '?' with
            // ("a",null,"b","2") still gives "?b=2".
            if (params[i+1] == null) {continue;}
            // The space character is a sentinel for no leading separator, which is the form-body
            // case.
            if (delimiter != ' ') {buffer.append(delimiter);}
            buffer.append(params[i]).append('=').append(platformAdapter.encodeUrlParam(params[i+1]));
            // Every pair after the first is joined with '&', whatever delimiter was passed in.
            delimiter = '&';
        }
        return buffer.toString();
    }

    public static String makeUrl(String urlPath, String... params) {
        IPlatformAdapter platform = AbstractLearningGame.getPlatformAdapter();
        String params2 = encodeUrlParams(platform, urlPath.contains("?") ? '&' : '?', params);
        return urlPath + params2;
    }

    public static void browseURL(String url, String... params) {
        // The URL is built exactly as in httpGet and handed to Gdx.net.openURI rather than
        // fetched.
        Gdx.net.openURI(makeUrl(url, params));
    }

    /**
     * Adapts libGDX's listener to IDoneCallback. Each of the three outcomes calls done exactly
     * once, with the response only on success and null in every other case.
     */
    private static class ResponseListener implements HttpResponseListener {
        private final IDoneCallback<HttpResponse> callback;
        private final String path;

        public ResponseListener(String path, IDoneCallback<HttpResponse> callback) {
            this.callback = callback;
            this.path = path;
        }

        @Override
        public void handleHttpResponse(HttpResponse httpResponse) {
            // Only status 200 counts as success, so other 2xx codes such as 204 reach the callback
            // as null.
            if (httpResponse.getStatus().getStatusCode() == 200) {
                callback.done(httpResponse);
            } else {
                // The callback runs before the error body is read for the log.
                callback.done(null);
                Gdx.app.error("com.ixrefen.scienceengine", "Error http response: " + httpResponse.getStatus().getStatusCode() + 
                        "\n" + httpResponse.getResultAsString());
                // A status of -1 gets an extra timeout hint in the log.
                if (httpResponse.getStatus().getStatusCode() == -1) {
                    Gdx.app.error("com.ixrefen.scienceengine", "Error http connection timeout?");
                }
            }
        }

        @Override
        public void failed(Throwable t) {
            // A transport failure reaches the callback as null, like any other failure.
            Gdx.app.error("com.ixrefen.scienceengine", "Error http request: " + path, t);
            callback.done(null);
        }

        @Override
        public void cancelled() {
            // A cancellation is reported as null like a failure, but nothing is logged.
            callback.done(null);
        }
    }
}
