/*
 * Volley error callback that turns a failed HTTP exchange into handler callbacks. When the error
 * carries a response body, the body is decrypted if its headers say it is encrypted and decoded as
 * UTF-8 otherwise. It is then parsed through the handler and stamped with the HTTP status code,
 * and it goes to handler.onFailure and then to the completion listener's onFailure. With no body,
 * or when decoding or parsing throws one of the caught exceptions, the throwable goes to onError
 * on both instead.
 */
package com.renvifen.core.api.volley;

import com.android.vending.licensing.util.Base64DecoderException;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.RenviFenRuntimeException;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.crypto.AESDecrypt;

import java.io.IOException;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import timber.log.Timber;

public class VolleyErrorListener<T> implements Response.ErrorListener {
    private static final String TAG = VolleyErrorListener.class.getCanonicalName();

    private TypedAsyncHttpResponseHandler<T> responseHandler;
    private Gson deserializer;

    public VolleyErrorListener(TypedAsyncHttpResponseHandler<T> responseHandler, Gson deserializer) {
        this.responseHandler = responseHandler;
        this.deserializer = deserializer;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Errors without a network response, such as failed connections, take the onError path. A
        // null volleyError reaches the handlers as a null throwable.
        if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
            try {
                String json;
                if (VolleyRequestFactory.isEncrypted(volleyError.networkResponse.headers)) {
                    json = AESDecrypt.decrypt(volleyError.networkResponse.data);
                } else {
                    json = new String(volleyError.networkResponse.data, "UTF-8");
                }

                Timber.d(json);
                APIResponse<T> apiResponse = responseHandler.parse(json, deserializer);
                // parse can return null, for example for an empty body. An empty response is
                // created so that the status code still reaches onFailure.
                if (apiResponse == null) {
                    apiResponse = new APIResponse<>();
                }
                apiResponse.setStatusCode(volleyError.networkResponse.statusCode);
                responseHandler.onFailure(apiResponse);
                // Reports the status code just copied from the network response.
                responseHandler.getOnCompleteListener().onFailure(apiResponse.getStatusCode());
            } catch (IOException e) {
                onError(e);
            } catch (InvalidKeyException e) {
                onError(e);
            } catch (InvalidAlgorithmParameterException e) {
                onError(e);
            } catch (Base64DecoderException e) {
                onError(e);
            } catch (NoSuchAlgorithmException e) {
                onError(e);
            } catch (NoSuchPaddingException e) {
                onError(e);
            } catch (UnsupportedCharsetException e) {
                onError(e);
            } catch (IllegalCharsetNameException e) {
                onError(e);
            } catch (JsonSyntaxException e) {
                onError(e);
            } catch (IllegalStateException e) {
                onError(e);
            } catch (RenviFenRuntimeException e) {
                onError(e);
            }
        } else {
            onError(volleyError);
        }
    }

    /**
     * Handler first, then completion listener, the same order as the failure path.
     */
    private void onError(Throwable throwable) {
        responseHandler.onError(throwable);
        responseHandler.getOnCompleteListener().onError(throwable);
    }
}
