/*
 * Every handler is empty, so a subclass overrides only the outcomes it needs and ignores the rest.
 */
package pay.sdk.core.net.http.callback;

import pay.sdk.core.net.http.response.BaseResponse;

/** What a funcode request does with its answer: ok, refused, failed, and always at the end. */
public class BaseCallback {
    public void queryVoucher(BaseResponse response) {
    }

    public void onFailure(BaseResponse response) {
    }

    public void onFinish(BaseResponse response) {
    }

    public void onError(BaseResponse response) {
    }
}
