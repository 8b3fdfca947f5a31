/*
 * Working replacement for the afinal HTTP client: the callback FinalHttp calls on the main thread.
 * onStart, then onSuccess(body, url) for a 2xx answer, else onFailure(throwable, message, url),
 * which by default hands on to onFailure(throwable, message). Every method does nothing by default.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onSuccess(T t, String url) {
	}

	public void onFailure(Throwable t, String strMsg, String url) {
		onFailure(t, strMsg);
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
