/*
 * Turns a Retrofit call's outcome into exactly one call of onSucceed or onFailed, or no call at
 * all when the request was cancelled. An HTTP success still counts as a failure when the body is
 * missing or its code is non-zero, and the server's message is passed on in that case. Transport
 * errors map to the TIMEOUT or CONNECT text.
 */
package com.valmelor.globalsdk.internal.api;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valmelor.globalsdk.internal.PluginApi;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@PluginApi
@Keep
public abstract class RequestCallback<T> implements Callback<ApiResponse<T>> {

    public static final String TIMEOUT = "网络连接超时";
    public static final String CONNECT = "网络连接失败";
    public static final String SERVICE = "服务器不稳定";

    @Override
    public void onResponse(@NonNull Call<ApiResponse<T>> call, @NonNull Response<ApiResponse<T>> response) {
        // A cancelled call reports nothing, so subclasses never get results for requests they
        // dropped.
        if (call.isCanceled()) return;
        // Only 2xx statuses reach body parsing; a 500, for example, goes straight to SERVICE.
        if (response.isSuccessful()) {
            ApiResponse<T> body = response.body();
            //5. 判断去除出错的可能性
            if (body == null) {
                onFailed(CONNECT);
                return;
            }
            //6. code码不为0时说明服务器那边返回了错误信息 直接提示前端出错
            if (body.getCode() != 0) {
                onFailed(body.getMessage());
                return;
            }
            //7. 也就是code = 0 时 表示服务器返回了数据 回调返回数据
            onSucceed(body.getData());
        } else {
            //8. 服务器不稳定
            onFailed(SERVICE);
        }
    }

    @Override
    public void onFailure(@NonNull Call<ApiResponse<T>> call, @NonNull Throwable t) {
        t.printStackTrace();
        if (call.isCanceled()) return;
        //9. 网络连接超时
        if (t instanceof SocketTimeoutException) {
            onFailed(TIMEOUT);
        } else {
            //10. 网络连接失败
            onFailed(CONNECT);
        }
    }

    protected abstract void onSucceed(@Nullable T data);
    protected abstract void onFailed(String message);
}
