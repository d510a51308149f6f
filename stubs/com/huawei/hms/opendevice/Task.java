// Stand-in for the device id service (Open Device), which Maven Central does not serve.
// A task that is already complete: a listener added to it hears its outcome at once.
package com.huawei.hms.opendevice;

public class Task<T>
{
    public interface OnSuccessListener<T>
    {
        void onSuccess(T result);
    }

    public interface OnFailureListener
    {
        void onFailure(Exception e);
    }

    private final T _result;
    private final Exception _exception;

    Task(T result, Exception exception)
    {
        _result = result;
        _exception = exception;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener)
    {
        if (_exception == null)
            listener.onSuccess(_result);
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener)
    {
        if (_exception != null)
            listener.onFailure(_exception);
        return this;
    }
}
