/*
 * Turns a raw text response into a typed result and delivers it on the main thread. onResponse
 * classifies the body as an HTTP failure, an API error object, a single T or a JSON array of T. It
 * then records the outcome in a small state machine and posts a message to a main-looper Handler,
 * which calls onApiError, onSuccess, onSuccessList or onError. T is read by reflection from the
 * subclass's generic superclass, and a subclass may supply a Gson TypeAdapter for it. Call
 * startRequest before the response arrives, because the mark methods only move the state on from
 * REQUESTING.
 */
package com.renvozo.oxygen.framework.common.api.interfaces;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.oxygen.framework.common.api.bean.ErrorBean;
import com.renvozo.oxygen.framework.common.api.exception.APIException;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public abstract class NewRequestListener<T> extends ResponseListener<String> {
    private static final String TAG = "NewRequestListener";
    /**
     * Moves WAIT to REQUESTING to COMPLETE or ERROR; each mark method changes it only from the
     * expected prior state, so repeated or out-of-order calls leave it as it is.
     */
    private RequestStateEnum state = RequestStateEnum.WAIT;

    public enum RequestStateEnum {
        /**
         * 等待请求
         */
        WAIT,
        /**
         * 正在请求
         */
        REQUESTING,

        /**
         * 请求成功
         */
        COMPLETE,
        /**
         * 请求失败
         */
        ERROR
    }
	

	/**
	 * API统一返回的数据，通过Json补空
	 * @param result
	 */
    public abstract void onSuccess(int statusCode, T result);

	/**
	 * API统一返回的数据，通过Json补空
	 * @param result
	 */
	public void onSuccessList(int statusCode, ArrayList<T> result){

    }

	/**
	 *  API返回错误信息，通过Json补空
	 * @param error
	 */
	public abstract void onApiError(ErrorBean error);
	
	/**
	 * 请求时产生的错误
	 * @param exception
	 */
	public abstract void onError(APIException exception);

	/**
	 * Handler message codes: ERROR carries an ErrorBean from the API, FAIL an APIException, and
	 * SUCCESS and SUCCESS_LIST the parsed data, with the status code in arg1.
	 */
	private static final int SUCCESS = 1;
	private static final int SUCCESS_LIST = 2;
	private static final int FAIL = 3;
	private static final int ERROR = 0;
	
	/**
	 * Bound to the main looper, so all four result callbacks run on the UI thread, whichever
	 * thread called onResponse.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ERROR:
				onApiError((ErrorBean) msg.obj);
				break;
			case SUCCESS:
				onSuccess(msg.arg1, (T) msg.obj);
				break;
			case SUCCESS_LIST:
				onSuccessList(msg.arg1, (ArrayList<T>) msg.obj);
				break;
			case FAIL:
				onError((APIException) msg.obj);
				break;
			}
		}};
	
	//当前请求所携带的TAG
	private String requestTag = "";
	//T的类型Class
	private Class dataClass;
	//Gson构建对象
	private GsonBuilder gson;
	
	/**
	 * 构造函数，获取Gson的字段注册实例等
	 */
	@SuppressWarnings("unchecked")
	public NewRequestListener(){
		// Needs a direct subclass that names a concrete class for T, such as an anonymous new
		// NewRequestListener<OauthBean>() {}; if T is left as a type variable, or the superclass
		// isn't parameterized, this cast throws ClassCastException.
		dataClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		gson = new GsonBuilder();
		// createTypeAdapter runs inside this constructor, before the subclass's own fields are
		// initialized, so an override must not depend on its instance fields.
		TypeAdapter<T> typeAdapter = createTypeAdapter();
		if(typeAdapter != null){
			gson.registerTypeAdapter(dataClass, typeAdapter);
		}
	}
	
	public TypeAdapter<T> createTypeAdapter(){
		return null;
	}
	
	/**
	 * 请求成功时调用
	 * @param data
	 */
	public void markComplete(int statusCode, T data) {
		if (state == RequestStateEnum.REQUESTING) {
			state = RequestStateEnum.COMPLETE;
		}
	}
	
	/**
	 * 当请求时产生了未知异常时调用
	 * @param text
	 * @param errorType
	 */
	@Override public void onException(int statusCode, String text, String errorType) {
		Debug.w(TAG, "[" + requestTag + "] onException - errorType=" + errorType +" statusCode="+statusCode + " text=" + text );
		// Every failure path ends here: errorType passes through APIException's lookup, the state
		// becomes ERROR, and onError runs later on the main thread.
		APIException error = new APIException(statusCode, text,errorType);
		markError(error);
		handler.obtainMessage(FAIL, error).sendToTarget();
	}

	/**
	 * 当请求完成时调用，并把请求结果转换成相应类型
	 */
	@SuppressWarnings("unchecked")
	@Override public void onResponse(int statusCode, String text, Map<String, List<String>> responseHeaders){
		Debug.e(TAG, "onResponse: " + text);
		// Status codes 401 through 999 count as a network failure and skip parsing; 400 itself,
		// 2xx and 3xx, and negative codes fall through to parsing.
		if (statusCode > 400 && statusCode < 1000) {
			onException(statusCode, text, APIException.ERROR_NET);
			return;
		}
		// A new Gson is built for each response from the shared builder, so a registered
		// TypeAdapter applies to both the object path and the array path.
		Gson gson = this.gson.create();
		// Detected by substring only: any body containing both quoted keys "error" and
		// "error_code", even inside a nested object, is parsed as ErrorBean.
		if (!TextUtils.isEmpty(text) && text.contains("\"error\"") && text.contains("\"error_code\"")){
			//如果返回错误的结果，则为来自API返回的错误信息
			ErrorBean error;
			try {
				error = gson.fromJson(text, ErrorBean.class);
			} catch (Exception e) {
				//数据解析异常
				Debug.w(e);
				onException(statusCode, text, APIException.ERROR_DATA_ANALYSIS);
				return;
			}
			// The HTTP status is copied into the bean because the ERROR message carries no arg1.
			error.setStatusCode(statusCode);
			Debug.d(TAG, "[" + requestTag + "] onAPIError - error:\r\n" + error);
			markApiError(error);
			handler.obtainMessage(ERROR, error).sendToTarget();
		} else {
			try {
				// Gson throws JsonSyntaxException when the body is a JSON array but T is an object
				// type, which hands control to the array branch below; an empty body parses to
				// null and is reported as a data-analysis failure.
				T t = (T) gson.fromJson(text, dataClass);
				if (t == null || t.getClass() == null) {
					onException(statusCode, text, APIException.ERROR_DATA_ANALYSIS);
				return;
				}
				Debug.d(TAG, "[" + requestTag + "] onCompelete[" + statusCode +
						"] - " + t.getClass().getName() + ":\r\n" + t.toString() + " statusCode=" + statusCode);
				markComplete(statusCode, t);
				Message msg = handler.obtainMessage(SUCCESS, t);
				msg.arg1 = statusCode;
				msg.sendToTarget();
			} catch (JsonSyntaxException e) {
				//按单个对象解析失败时，尝试按数组解析
				try {
					// Each element is turned back into text with getString and parsed on its own,
					// and elements that parse to null are dropped; for example, a three-element
					// array with one JSON null yields a two-item list.
					JSONArray array = new JSONArray(text);
					ArrayList<T> list = new ArrayList<T>();
					// An empty array still counts as success and reaches onSuccessList as an empty
					// list.
					if (array.length() == 0) {
						Debug.d(TAG, "[" + requestTag + "] onCompelete[" + statusCode + "] ArrayList - empty");
					} else {
						for (int i = 0; i < array.length(); i++) {
							T t = (T) gson.fromJson(array.getString(i), dataClass);
							if (t == null || t.getClass() == null) {
								continue;
							}
							Debug.d(TAG, "[" + requestTag + "] onCompelete[" + statusCode + "] - " + t.getClass().getName() + ":\r\n" + t.toString() + " statusCode=" + statusCode);
							list.add(t);
						}
						Debug.d(TAG, "[" + requestTag + "] onCompelete[" + statusCode + "] ArrayList - " + list.getClass() + ": list.size()=" + list.size());
					}
					markCompleteList(statusCode, list);
					Message msg = handler.obtainMessage(SUCCESS_LIST, list);
					msg.arg1 = statusCode;
					msg.sendToTarget();
				} catch (Exception e1) {
					//数据解析异常
					Debug.w(e1);
					// Text that is neither a valid T nor a JSON array ends here as a data-analysis
					// failure.
					onException(statusCode, text, APIException.ERROR_DATA_ANALYSIS);
				}
			} catch (Exception e) {
				//其他异常
				Debug.w(e);
				// Any other exception on the object path, such as one thrown from t.toString()
				// during logging, is reported with the server-exception text.
				onException(statusCode, text, APIException.ERROR_SERVER_EXCEPTION);
			}
		}
	}
	
	/**
	 * 当请求完成时调用
	 * @param list
	 */
	public void markCompleteList(int statusCode, ArrayList<T> list) {
		if (state == RequestStateEnum.REQUESTING) {
			state = RequestStateEnum.COMPLETE;
		}
	}

	/**
	 * 当请求失败时，API错误时调用
	 * @param errorResponse
	 */
	public void markApiError(ErrorBean errorResponse){
		if (state == RequestStateEnum.REQUESTING) {
			state = RequestStateEnum.ERROR;
		}
	}
	
	/**
	 * 未知的错误时调用
	 * @param apiException
	 */
	public void markError(APIException apiException){
		if (state == RequestStateEnum.REQUESTING) {
			state = RequestStateEnum.ERROR;
		}
	}
	
	/**
	 * 当请求开始时通知调用对象
	 */
	public void startRequest(String tag) {
		// The tag only labels this request's log lines.
		requestTag  = tag;
		markRequesting();
		Debug.e(TAG, "[" + requestTag + "] onStartRequest - ");
	}

	/**
	 * 正在请求中
	 */
	public void markRequesting() {
		// Only a listener still in WAIT can start, so a second startRequest, or one after
		// completion, leaves the state unchanged.
		if (state == RequestStateEnum.WAIT) {
			state = RequestStateEnum.REQUESTING;
		}
	}
}
