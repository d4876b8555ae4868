package com.obrirex.surveysdk;

/**
 * Generic interface used to perform async request
 */
public interface Callback<T>
{
    /**
     * Called with the result when the asynchronous request completes.
     */
    void onSuccess(T result);
    void onError(Throwable cause);
}
