/*
 * Serves as the single entry point for the SDK. init prepares two named storage areas, configures
 * ConfigurationManager, sets the debug switch and starts the shared RequestDispatcher, then marks
 * the agent ready. sendRequest and sendRequestSynchronously wrap a type and parameters in a
 * QTRequest with a random UUID and hand it to that dispatcher. Both refuse to run before init.
 * setSdkParameter works the other way round and only runs before init.
 */
package fm.qingting.sdk;

import android.content.Context;

import fm.qingting.DebugSwitch;
import fm.qingting.RequestDispatcher;
import fm.qingting.SdkParameters;
import fm.qingting.SdkUtils;
import fm.qingting.common.QTBaseParam;
import fm.qingting.configuration.ConfigurationManager;
import fm.qingting.exception.QtException;
import fm.qingting.sdk.QTRequest.RequestType;
import fm.qingting.sdk.QTRequest.RequestVersion;

import java.util.UUID;

public class QtOpenApiAgent {
	
	/**
	 * Created eagerly once the class loads. The private constructor keeps this the only instance.
	 */
	private static QtOpenApiAgent instance = new QtOpenApiAgent();
	private RequestDispatcher engine;
	private boolean initialized = false;

	private QtOpenApiAgent() {
	}
	
	private void initStorage(Context context) {
		SdkUtils.prepareStorage(context, "sdk_logdb");
		SdkUtils.prepareStorage(context, "openapi_repo");
	}

	public static QtOpenApiAgent getInstance() {
		return instance;
	}

	public String getVersion() {
		return "2.1.2";
	}
	
	public void init(Context context, QTCallback callback) throws QtException {
		init(context, callback, false);
	}
	
	/**
	 * Delegates to the three-argument form with debug mode off.
	 */
	public void init(Context context, QTCallback callback, RequestVersion version) throws QtException {
		init(context, callback, false);
	}

	public void init(Context context, QTCallback callback, RequestVersion version, boolean isDebugMode) throws QtException {
		init(context, callback, isDebugMode);
	}
	
	public void init(Context context, QTCallback callback, boolean isDebugMode) throws QtException {
		// Storage is prepared with the context as passed. Every later step uses the application
		// context taken on the next line.
		initStorage(context);
		context = context.getApplicationContext();
		ConfigurationManager.getInstance().init(context);
		engine = RequestDispatcher.getInstance();
		setDebugMode(isDebugMode);
		engine.init(context, callback);
		// Set last, so sendRequest keeps rejecting calls until every step above has finished
		// without throwing.
		initialized = true;
	}

	public boolean isInitialed() {
		return initialized;
	}
	
	/**
	 * The context argument is not used. The call behaves like the three-argument sendRequest.
	 */
	public void sendRequest(Context context, RequestType type, QTBaseParam param, QTCallback callback) throws QtException {
		sendRequest(type, param, callback);
	}
	
	public void sendRequest(RequestType type, QTBaseParam param, QTCallback callback) throws QtException {
		if (!initialized) {
			// Code 16 marks a call made before init.
			throw new QtException(16, "QtOpenApiAgent.sendRequest");
		}
		
		QTRequest request = new QTRequest(type, callback);
		// Each call gets a new random UUID, so two sends with equal parameters still have distinct
		// ids.
		request.setRequestId(UUID.randomUUID().toString());
		request.setParam(param);
		engine.sendRequest(request);
	}
	
	public QTResponse sendRequestSynchronously(RequestType type, QTBaseParam param) throws QtException {
		if (!initialized) {
			throw new QtException(16, "QtOpenApiAgent.sendRequest");
		}
		
		// No callback is attached. The dispatcher's returned QTResponse carries the outcome
		// instead.
		QTRequest request = new QTRequest(type, null);
		request.setRequestId(UUID.randomUUID().toString());
		request.setParam(param);
		return engine.sendRequestSynchronously(request);
	}
	
	public void setDebugMode(boolean isEnable) {
		DebugSwitch.setEnabled(isEnable);
	}

	public void setSdkParameter(String paramName, String paramValue, String paramUnit) {
		// Parameters can only be set before init. Once initialized is true this throws
		// IllegalStateException.
		if (initialized) {
			throw new IllegalStateException("请在初始化之前调用setSdkParameter方法");
		}
		SdkParameters.setParameter(paramName, paramValue, paramUnit);
	}

}
