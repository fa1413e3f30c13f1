/*
 * Fetches promo messages from the server and sends step reports back, delivering results to
 * listeners registered through the with-methods. Each request method first checks for its matching
 * listener and throws IllegalArgumentException before building anything if it is missing. A call
 * then builds a request DTO, wraps an async handler around it and hands both to APIAsyncClient.
 * The handler maps success, server failure and transport error onto the listener's complete or
 * failure callback. Both fetch calls report through the same PromosGetListener, so a single-promo
 * fetch arrives as a one-element list.
 */
package com.renvifen.core.promo.datasource;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.AsyncHttpResponseHandler;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.promo.ExceptionPromo;
import com.renvifen.core.promo.PromoMacroResolver;
import com.renvifen.core.promo.V3PromoMessageDto;

import java.util.ArrayList;
import java.util.List;

public class PromoDataSource {
    private static final String TAG = PromoDataSource.class.getCanonicalName();

    /**
     * Receives putReport's outcome: the status and body on success, or a Throwable on error or
     * failure.
     */
    public interface PromoPutListener {
        void onPromoPutComplete(int statusCode, String content);
        void onPromoPutFailure(Throwable ex);
    }

    /**
     * Shared by getPromos and getPromo; a response without a data payload is reported through
     * onPromosGetFailure rather than as an empty list.
     */
    public interface PromosGetListener {
        void onPromosGetComplete(List<V3PromoMessageDto> promoMessages);
        void onPromosGetFailure(Throwable ex);
    }

    /**
     * The anonymous handlers read this field when a response arrives, not when the request is
     * sent, so replacing the listener while a request is in flight sends the result to the newer
     * listener.
     */
    private PromosGetListener promosGetListener;
    private PromoPutListener promoPutListener;

    /**
     * Returns this so setup and a request can be chained, as in
     * withPromosGetListener(l).getPromos().
     */
    public PromoDataSource withPromosGetListener(PromosGetListener promosGetListener) {
        this.promosGetListener = promosGetListener;
        return this;
    }

    public PromoDataSource withPromoPutListener(PromoPutListener promoPutListener) {
        this.promoPutListener = promoPutListener;
        return this;
    }

    public PromoDataSource getPromos() {
        if (promosGetListener == null) {
            throw new IllegalArgumentException("set promosGetListener");
        }

        V3PromosGetRequestDto requestDto = new V3PromosGetRequestDto();
        // If a request of this DTO class is already running, nothing is sent and this call
        // produces no callback of its own.
        if (!APIAsyncClient.isRunning(requestDto.getClass())) {
            // The anonymous TypeToken subclass keeps the generic type
            // APIResponse<V3PromosGetResponseDto> at runtime so Gson can deserialize the nested
            // data.
            TypeToken<APIResponse<V3PromosGetResponseDto>> typeToken = new TypeToken<APIResponse<V3PromosGetResponseDto>>() {
            };
            TypedAsyncHttpResponseHandler<V3PromosGetResponseDto> handler = new TypedAsyncHttpResponseHandler<V3PromosGetResponseDto>(
                    typeToken,
                    new PromoMacroResolver()
            ) {
                @Override
                public void onSuccess(int status, APIResponse<V3PromosGetResponseDto> response) {
                    V3PromosGetResponseDto responseDto = response.getData();

                    // A success with no data payload becomes an ExceptionPromo failure; a non-null
                    // DTO whose promoMessages is null is passed through unchanged.
                    if (responseDto == null) {
                        promosGetListener.onPromosGetFailure(new ExceptionPromo("Null promo list in response"));
                        return;
                    }

                    promosGetListener.onPromosGetComplete(responseDto.promoMessages);
                }

                @Override
                public void onFailure(APIResponse<V3PromosGetResponseDto> response) {
                    // Server failures are wrapped in a plain Exception that carries only the
                    // response's error message.
                    promosGetListener.onPromosGetFailure(new Exception(response.getErrorMessage()));
                }

                @Override
                public void onError(Throwable e) {
                    promosGetListener.onPromosGetFailure(e);
                }
            };
            APIAsyncClient.run(requestDto, handler);
        }

        return this;
    }

    /**
     * Unlike getPromos, this sends every time, with no check for a request already running.
     */
    public PromoDataSource getPromo(int promoId) {
        if (promosGetListener == null) {
            throw new IllegalArgumentException("set promosGetListener");
        }

        V3PromoGetRequestDto requestDto = new V3PromoGetRequestDto(promoId);

        APIRequest apiRequest = requestDto.toAPIRequest();
        TypeToken<APIResponse<V3PromoMessageDto>> typeToken = new TypeToken<APIResponse<V3PromoMessageDto>>() {
        };
        TypedAsyncHttpResponseHandler<V3PromoMessageDto> handler = new TypedAsyncHttpResponseHandler<V3PromoMessageDto>(
                typeToken,
                new PromoMacroResolver()
        ) {
            @Override
            public void onSuccess(int status, APIResponse<V3PromoMessageDto> response) {
                V3PromoMessageDto promoMessageDto = response.getData();

                if (promoMessageDto == null) {
                    promosGetListener.onPromosGetFailure(new ExceptionPromo("Null promo list in response"));
                    return;
                }
                // Wrapped in a new one-element list so callers handle single and inbox fetches the
                // same way.
                List<V3PromoMessageDto> promoMessageDtos = new ArrayList<>();
                promoMessageDtos.add(promoMessageDto);
                promosGetListener.onPromosGetComplete(promoMessageDtos);
            }

            @Override
            public void onFailure(APIResponse<V3PromoMessageDto> response) {
                promosGetListener.onPromosGetFailure(new Exception(response.getErrorMessage()));
            }

            @Override
            public void onError(Throwable e) {
                promosGetListener.onPromosGetFailure(e);
            }
        };
        APIAsyncClient.run(apiRequest, handler);
        return this;
    }

    /**
     * The json string is sent verbatim as the PUT body; nothing here builds or validates it.
     */
    public PromoDataSource putReport(String json) {
        if (promoPutListener == null) {
            throw new IllegalArgumentException("set promoPutListener");
        }

        V3PromosPutRequestDto requestDto = new V3PromosPutRequestDto(json);

        APIRequest apiRequest = requestDto.toAPIRequest();
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int status, String content) {
                // Status and body are forwarded untouched, leaving their meaning to the listener.
                promoPutListener.onPromoPutComplete(status, content);
            }

            @Override
            public void onError(Throwable e) {
                promoPutListener.onPromoPutFailure(e);
            }

            @Override
            public void onFailure(int status, String content) {
                // Only the body is kept in the exception; the status code is dropped.
                promoPutListener.onPromoPutFailure(new Exception("content: " + content));
            }
        };
        APIAsyncClient.run(apiRequest, handler);

        return this;
    }
}
