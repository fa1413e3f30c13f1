/*
 * Sends a BatchedRequestDto as one Volley POST and routes the combined reply back to each inner
 * request's own handler by UUID. A transport failure or a non-2xx/3xx batch status is fanned out
 * as an error to every inner handler. On success, each response element is parsed and delivered
 * according to its own HTTP status. The optional OnCompleteListener is told last in both paths.
 */
package com.renvifen.core.api.batching;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.api.RenviFenRuntimeException;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.api.interfaces.OnCompleteListener;
import com.renvifen.core.api.volley.VolleyRequest;

import java.io.UnsupportedEncodingException;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Map;
import java.util.UUID;

import timber.log.Timber;

public class BatchedRequest extends VolleyRequest<BatchedResponseDto> {

  private BatchedRequestDto requestDto;
  private OnCompleteListener onCompleteListener;
  private Gson deserializer = JsonParser.getDeserializingInstance();

  public BatchedRequest(final BatchedRequestDto batchedRequestDto, final OnCompleteListener onCompleteListener) {
    // The listener uses the constructor parameters, because the fields are not yet assigned while
    // super() runs.
    super(batchedRequestDto.toAPIRequest(), new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {
        BatchedRequestError cause;
        try {
          // networkResponse is absent when no HTTP response arrived. The lookup then throws, and
          // the error is built from the Volley error instead.
          int statusCode = volleyError.networkResponse.statusCode;
          cause = new BatchedRequestError(statusCode);
        } catch (Exception e) {
          Timber.e(e, "Error in batch request");
          cause = new BatchedRequestError(volleyError);
        }

        // Each inner handler gets the same error object, and only then does the batch listener
        // hear of it.
        for (BatchedRequestElement request : batchedRequestDto.getRequests().values()) {
          request.getRequest().getHttpResponseHandler().onError(cause);
        }

        if (onCompleteListener != null) {
          onCompleteListener.onError(cause);
        }
      }
    });
    requestDto = batchedRequestDto;
    this.onCompleteListener = onCompleteListener;
  }

  public BatchedRequest(BatchedRequestDto batchedRequestDto) {
    this(batchedRequestDto, null);
  }

  @Override
  protected com.android.volley.Response<BatchedResponseDto> parseNetworkResponse(NetworkResponse response) {
    com.android.volley.Response<BatchedResponseDto> result;
    try {
      String json = new String(response.data, "UTF-8");
      // The body is parsed before the status is checked. An error status whose body is not valid
      // JSON therefore becomes a ParseError and not a BatchedRequestError.
      BatchedResponseDto responseDto = deserializer.fromJson(json, BatchedResponseDto.class);
      if (response.statusCode < 400) {
        Timber.d(json);
        // An empty Cache.Entry gives Volley nothing usable for caching this reply.
        result = Response.success(responseDto, new Cache.Entry());
      } else {
        Timber.e(json);
        result = Response.error(new VolleyError(new BatchedRequestError(response.statusCode)));
      }
    } catch (UnsupportedCharsetException e) {
      result = Response.error(new ParseError(e));
    } catch (IllegalCharsetNameException e) {
      result = Response.error(new ParseError(e));
    } catch (JsonSyntaxException e) {
      result = Response.error(new ParseError(e));
    } catch (IllegalStateException e) {
      result = Response.error(new ParseError(e));
    } catch (UnsupportedEncodingException e) {
      result = Response.error(new ParseError(e));
    }

    return result;
  }

  @Override
  protected void deliverResponse(BatchedResponseDto batchedResponse) {
    for (Map.Entry<UUID, BatchedResponseElement> entry : getResponseIterable(batchedResponse)) {
      // Response keys are the UUIDs that BatchedRequestDto.addRequest returned when the request
      // was queued.
      BatchedRequestElement requestElement = requestDto.getRequest(entry.getKey());
      TypedAsyncHttpResponseHandler handler = requestElement.getRequest().getHttpResponseHandler();
      APIResponse typedResponse;
      try {
        typedResponse = handler.parse(entry.getValue().getContent(), deserializer);
      } catch (RenviFenRuntimeException e) {
        // If an element cannot be parsed, only its own handler is affected; the remaining elements
        // are still delivered.
        handler.onError(e);
        continue;
      }

      int entryHttpStatus = entry.getValue().getHttpStatusCode();
      // Each element carries its own status. A batch that returned 200 overall can therefore
      // contain elements at 404 that go to onFailure.
      if (entryHttpStatus < 400) {
        handler.onSuccess(entryHttpStatus, typedResponse);
      } else {
        handler.onFailure(typedResponse);
      }
    }

    if (onCompleteListener != null) {
      // This runs after all elements, even if some of them failed or could not be parsed.
      onCompleteListener.onSuccess();
    }
  }

  /**
   * Subclasses can override this to change which elements are delivered, or in what order.
   */
  protected Iterable<Map.Entry<UUID, BatchedResponseElement>> getResponseIterable(BatchedResponseDto responseDto) {
    return responseDto.getResponses().entrySet();
  }
}
