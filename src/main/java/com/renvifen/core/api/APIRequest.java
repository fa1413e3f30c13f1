/*
 * Builds one HTTP call to the API: its method, endpoint, parameters, target host and a signature.
 * Constructors turn the parameters either into a query string (GET and DELETE) or into a JSON body
 * (other methods). prepare() then assembles the relative endpoint and computes the signature.
 * Batched requests prepare with forBatching set, which skips the default parameters, the nonce and
 * the signature. getPreparedUrl() prepares on first use, and it prefixes whichever host getHost()
 * picks at the time of the call.
 */
package com.renvifen.core.api;

import com.android.volley.RetryPolicy;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvifen.core.api.batching.RequestMode;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.signature.Signature;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import timber.log.Timber;

public class APIRequest {

  private String url;
  private String endpoint;
  private String preparedEndpoint;
  private String params;
  private String preparedBody;
  private HttpMethod method;
  private String signature;
  private boolean encrypted;
  private UUID nonce;
  private File file;
  private TypedAsyncHttpResponseHandler httpResponseHandler;
  private RequestMode requestMode = RequestMode.HIGH;
  private boolean gzipEnabled;
  /**
   * Chooses the base host in getHost(). It defaults to USERS, so a request stays on the users host
   * unless setServerAffinity is called.
   */
  private ServerAffinity serverAffinity = ServerAffinity.USERS;
  private String eTag;
  private boolean naivelyCacheable = false;
  private RetryPolicy retryPolicy;
  /**
   * Appended to the endpoint exactly as given, so the text must begin with its own '&'.
   */
  private String extraQueryParameters;

  public APIRequest(HttpMethod method, String url) {
    this.method = method;
    // The host is taken from the affinity at construction time, and that is always USERS here.
    // getPreparedUrl() does not use this field; it calls getHost() again.
    this.url = getHost() + url;
    this.endpoint = url;
  }

  public APIRequest(HttpMethod method, String url, String params) {
    this(method, url);
    this.params = params;
  }

  /**
   * For GET and DELETE, each top-level field of params becomes key=value&. For example, {a:"x y",
   * b:[1,2]} gives "a=x%20y&b=1,2&", with a trailing '&'. Other methods send params serialized as
   * JSON.
   */
  public APIRequest(HttpMethod method, String url, Object params) {
    this(method, url);

    Gson gson = JsonParser.getSerializingInstance();

    if (method == HttpMethod.GET || method == HttpMethod.DELETE) {
      StringBuilder queryString = new StringBuilder();
      JsonObject obj = gson.toJsonTree(params).getAsJsonObject();
      for (Map.Entry<String, JsonElement> el : obj.entrySet()) {
        JsonElement value = el.getValue();
        queryString.append(el.getKey())
            .append("=");
        if (!value.isJsonArray()) {
          queryString
              .append(encodeValue(value.getAsString()))
              .append("&");
        } else {
          JsonArray array = value.getAsJsonArray();
          for (int i = 0; i < array.size(); i++) {
            String element;
            // Array elements that are not primitives have no string form, so their JSON text is
            // encoded instead.
            try {
              element = array.get(i).getAsString();
            } catch (Exception e) {
              element = array.get(i).toString();
            }
            queryString.append(encodeValue(element));
            if (i != array.size() - 1) {
              queryString.append(",");
            }
          }
          queryString.append("&");
        }
      }

      this.params = queryString.toString();
    } else {

      this.params = gson.toJson(params);
    }
  }

  private static String encodeValue(String value) {
    try {
      // Spaces go as %20, as in the default params: the server reads '+' as a plus sign.
      return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
    } catch (UnsupportedEncodingException e) {
      // If UTF-8 were unsupported, the value would go out unencoded.
      return value;
    }
  }

  public RetryPolicy getRetryPolicy() {
    return retryPolicy;
  }


  public void setEncrypted(boolean encrypted) {
    this.encrypted = encrypted;
  }

  public void prepare() {
    prepare(false);
  }

  /**
   * preparedEndpoint is reassigned from endpoint on every call, so preparing twice does not append
   * twice. It does, however, draw a new nonce and so produce a new signature.
   */
  public void prepare(boolean forBatching) {
    Preferences preferences = null;
    if (forBatching) {
      // In batch mode, preferences stays null. The signing step below is skipped in this mode, so
      // that null is never read.
      preparedEndpoint = endpoint;
    } else {

      preferences = Preferences.getInstance(5000L);

      preparedEndpoint = endpoint + "?" + preferences.toDefaultParams();

      // A fresh random nonce goes into the query, which makes each signed URL unique.
      nonce = UUID.randomUUID();
      preparedEndpoint += "&c_nonce=" + nonce.toString();

      if (encrypted) {
        preparedEndpoint += "&encrypted=true";
      }

      if (extraQueryParameters != null) {
        preparedEndpoint += extraQueryParameters;
      }
    }

    if (HttpMethod.GET.equals(method) || HttpMethod.DELETE.equals(method)) {
      if (params != null) {
        // A bare endpoint for batching has no query yet, so its params start one.
        preparedEndpoint += (forBatching ? "?" : "&") + params;
      }
    } else {
      preparedBody = params != null ? params : "";
    }

    // requests carrying a file are not signed
    if (!forBatching && (file == null)) {
      if (HttpMethod.GET.equals(method) || HttpMethod.DELETE.equals(method)) {
        // The signature covers the session token, the relative endpoint with its full query (no
        // host) and the body. GET and DELETE sign an empty body, because their params are already
        // in the endpoint.
        signature = Signature.getSignature(preferences.getSessionToken(), preparedEndpoint, "");
      } else {
        signature = Signature.getSignature(preferences.getSessionToken(), preparedEndpoint, preparedBody);
      }
    }

    // toCUrl reads getPreparedUrl(), and preparedEndpoint is already set by now, so this logging
    // does not prepare again.
    Timber.d("API cURL: %s", toCUrl());
  }

  public void setFile(File file) {
    this.file = file;
  }

  public File getFile() {
    return file;
  }

  public HttpMethod getMethod() {
    return method;
  }

  public String getHost() {
    // Test hosts are used only when both the build config and the stored preference enable test
    // mode.
    boolean test = Config.isTestMode() && Preferences.getInstance().isTestMode();

    if (test) {
      String alternateHost = Preferences.getAlternateHost();
      // A non-empty alternate host replaces the base path for every affinity.
      if (alternateHost != null && alternateHost.length() > 0) {
        return alternateHost;
      }
    }

    String basePath;
    if (serverAffinity == ServerAffinity.GAMES) {
      basePath = test ? Config.WITH_BUDDIES_TEST_GAMES_BASE : Config.WITH_BUDDIES_PROD_GAMES_BASE;
    } else if (serverAffinity == ServerAffinity.BATCH) {
      basePath = test ? Config.WITH_BUDDIES_TEST_BATCH_BASE : Config.WITH_BUDDIES_PROD_BATCH_BASE;
    } else {
      basePath = test ? Config.WITH_BUDDIES_TEST_USERS_BASE : Config.WITH_BUDDIES_PROD_USERS_BASE;
    }
    return basePath;
  }

  /**
   * Only endpoint and method count toward the hash. This matches equals, so requests that differ
   * only in params are treated as the same.
   */
  @Override
  public int hashCode() {
    int hash = 42;
    hash += (endpoint == null ? 0 : endpoint.hashCode());
    hash += (method != null ? method.hashCode() : 0);
    return hash;
  }

  @Override
  public boolean equals(Object o) {
    boolean result = false;
    if (o != null) {
      if (o == this) {
        result = true;
      } else {
        if (getClass() == o.getClass()) {
          APIRequest other = (APIRequest) o;
          result = other.endpoint.equals(endpoint) && other.method.equals(method);
        }
      }
    }
    return result;
  }

  @Override
  public String toString() {
    // Before prepare() has run, the string shows the raw url and not the signed one.
    return preparedEndpoint != null ?
        method + ": " + getPreparedUrl() + " : " +  params :
        method + ": " + url + " : " + params;
  }

  /**
   * The signature is null for batched or file requests, and String.format then prints it as
   * "null".
   */
  private String toCUrl() {
    String curl;
    switch (method) {
      case GET:
        curl = String.format(Locale.US, "curl '%s' " +
                "-H 'Content-Type: application/json' " +
                "-H 'X-RenviFen-Signature: %s'"
            , getPreparedUrl(), getSignature());
        break;
      case DELETE:
        curl = String.format(Locale.US, "curl '%s' " +
                "-X DELETE " +
                "-H 'Content-Type: application/json' " +
                "-H 'X-RenviFen-Signature: %s'"
            , getPreparedUrl(), getSignature());
        break;
      case PUT:
        curl = String.format(Locale.US, "curl '%s' " +
                "-X PUT " +
                "-H 'Content-Type: application/json' " +
                "-H 'X-RenviFen-Signature: %s' " +
                "--data-binary '%s'"
            , getPreparedUrl(), getSignature(), getPreparedBody());
        break;
      // POST and any other method have no -X flag; curl sends a POST whenever --data-binary is
      // given.
      default:
        curl = String.format(Locale.US, "curl '%s' " +
                "-H 'Content-Type: application/json' " +
                "-H 'X-RenviFen-Signature: %s' " +
                "--data-binary '%s'"
            , getPreparedUrl(), getSignature(), getPreparedBody());
    }
    return curl;
  }

  /**
   * Lazily prepares in non-batch mode, which means a request first seen here gets the default
   * params, a nonce and a signature.
   */
  public String getPreparedUrl() {
    if (preparedEndpoint == null) {
      prepare();
    }

    return getHost() + preparedEndpoint;
  }

  public String getPreparedBody() {
    return preparedBody;
  }

  public byte[] getPreparedBodyAsBytes() {
    try {
      return getPreparedBody().getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      Timber.e(e, "Unsupported?");
      // Callers get null here, not an exception.
      return null;
    }
  }

  public String getEndpoint() {
    return endpoint;
  }

  public String getSignature() {
    return signature;
  }

  public String getParams() {
    return params;
  }

  public void setHttpResponseHandler(TypedAsyncHttpResponseHandler httpResponseHandler) {
    this.httpResponseHandler = httpResponseHandler;
  }

  public void setRequestMode(RequestMode requestMode) {
    this.requestMode = requestMode;
  }

  public TypedAsyncHttpResponseHandler getHttpResponseHandler() {
    return httpResponseHandler;
  }

  public RequestMode getRequestMode() {
    return requestMode;
  }

  public boolean isGzipEnabled() {
    return gzipEnabled;
  }

  public void setServerAffinity(ServerAffinity serverAffinity) {
    this.serverAffinity = serverAffinity;
  }

  public String getETag() {
    return eTag;
  }

  public void setExtraQueryParameters(String extraQueryParameters) {
    this.extraQueryParameters = extraQueryParameters;
  }
}
