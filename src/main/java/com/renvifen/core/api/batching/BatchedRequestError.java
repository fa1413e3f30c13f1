package com.renvifen.core.api.batching;

/**
 * A batch that failed as a whole, by its HTTP status or by the cause that kept it from a response.
 */
public class BatchedRequestError extends Exception {
    private int statusCode;

    public BatchedRequestError(int statusCode) {
        super("Batch failed with status " + statusCode);
        this.statusCode = statusCode;
    }

    public BatchedRequestError(Throwable cause) {
        super(cause);
    }
}
