/*
 * Base callback for one typed API call. It keeps the Gson Type that parse uses to turn a response
 * body into an APIResponse<T>, and an optional MacroResolver that rewrites the raw text before
 * parsing. VolleyErrorListener, for example, calls parse, then onFailure on the handler, then
 * onFailure on getOnCompleteListener(). Every callback is a no-op by default, so a subclass
 * overrides only the cases it cares about.
 */
package com.renvifen.core.api.handlers;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.RenviFenRuntimeException;
import com.renvifen.core.api.interfaces.OnCompleteListener;
import com.renvifen.core.util.MacroResolver;

import java.lang.reflect.Type;

public abstract class TypedAsyncHttpResponseHandler<T> {
    /**
     * The full target type handed to Gson, for example APIResponse<X> when built from a TypeToken
     * of that type.
     */
    private final Type type;
    private OnCompleteListener onCompleteListener;

    private final MacroResolver macroResolver;

    private static final String TAG = TypedAsyncHttpResponseHandler.class.getCanonicalName();

    public TypedAsyncHttpResponseHandler(final TypeToken type){

        this.type = type.getType();
        this.macroResolver = null;
    }

    public TypedAsyncHttpResponseHandler(final TypeToken type, MacroResolver macroResolver){

        this.type = type.getType();
        this.macroResolver = macroResolver;
    }

    /**
     * Takes a ready Type, such as TypeToken.getType(), and never resolves macros.
     */
    protected TypedAsyncHttpResponseHandler(final Type type) {
        this.type = type;
        this.macroResolver = null;
    }

    public Type getType() {
        return type;
    }

    /**
     * By default this drops the status code and forwards to the deprecated one-argument onSuccess,
     * so subclasses that override only that method still get called.
     */
    public void onSuccess(int statusCode, APIResponse<T> response) {
        onSuccess(response);
    }

    /**
     * Called when the server responds with an error status.
     */
    public void onFailure(APIResponse<T> response) {
        // no-op
    }

    /**
     * Called by onSuccess(int, APIResponse) unless that method is overridden.
     */
    @Deprecated
    public void onSuccess(APIResponse<T> content) {
        // no-op
    }

    public void onError(Throwable e) {
        // no-op
    }

    /**
     * Macros are resolved before deserializing. Gson runtime failures such as JsonSyntaxException
     * are wrapped, so callers catch a single exception type. Gson returns null for empty content,
     * so callers must handle a null result.
     */
    public APIResponse<T> parse(String content, Gson deserializer) throws RenviFenRuntimeException {
        if(macroResolver != null) content = macroResolver.resolve(content);
        try {
            return deserializer.fromJson(content, type);
        } catch(RuntimeException e) {
            throw new RenviFenRuntimeException(e);
        }
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    /**
     * Never returns null. When no listener is set, a fresh no-op listener is built on each call,
     * so callers can invoke it unconditionally.
     */
    public OnCompleteListener getOnCompleteListener() {
        return this.onCompleteListener == null ? new OnCompleteListener(){
            @Override
            public void onSuccess() {
                // no-op
            }

            @Override
            public void onFailure(final int statusCode) {
                // no-op
            }

            @Override
            public void onError(Throwable throwable) {
                // no-op
            }
        } : this.onCompleteListener;
    }
}
