package fm.qingting.exception;

import android.text.TextUtils;

import java.util.List;

/**
 * QT SDK Exception.
 * 
 * For an error, it includes two main information:
 * 
 * <br>
 * <b>Error Code</b>: A number value for locating the error.
 * <br>
 * <b>Error Message </b>: An error message which contains the reason of the error.
 * 
 * 
 */
public class QtException extends Exception {
	
	/**
	 * exception.
	 */
	private Exception			exception;
	
	/**
	 * error code.
	 */
	private int					errorCode			= 0;
	
	/**
	 * method name.
	 */
	private String				methodName;
	
	/**
	 * request string.
	 */
	private String				requestString;

	/**
	 * {@link List} of parameter which passed into the method .
	 */
	private List				methodParams;
	
	/**
	 * <br>
	 * Default constructor.
	 * <br>
	 * 
	 * @param errorCode
	 *            the error code.
	 * @param errorMessage
	 *            -the error detail message.
	 */
	public QtException(int errorCode, String errorMessage) {
		
		// Only the message and code are set. The wrapped exception, method name and parameters
		// stay null, so getErrorMessage prints little more than the code.
		super(errorMessage);
		this.errorCode = errorCode;
		
	}
	
	/**
	 * <br>
	 * 
	 * Constructor with parameter.
	 * <br>
	 * 
	 * @param errorCode
	 *            the error code.
	 * @param errorMessage
	 *            -the error detail message.
	 * @param throwable
	 *            the error Throwable.
	 */
	public QtException(int errorCode, String errorMessage, Throwable throwable) {
		
		// The cause is kept only by the superclass. getEx() returns null for this constructor, and
		// getErrorMessage prints no stack for it.
		super(errorMessage, throwable);
		this.errorCode = errorCode;
		
	}
	
	/**
	 * <br>
	 * 
	 * Constructor with parameter.
	 * <br>
	 * 
	 * @param errorCode
	 *            the error code of the user exception.
	 * @param method
	 *            the method name of the user exception .
	 * @param exception
	 *            the exception occurred in the program .
	 * @param methodParams
	 *            the parameter which passed into the method .
	 */
	public QtException(int errorCode, String method, Exception exception, List methodParams) {
		
		// super(exception) makes the message the cause's toString(). The cause is also kept in the
		// field so getEx and getErrorMessage can reach it.
		super(exception);
		this.methodName = method;
		this.errorCode = errorCode;
		this.exception = exception;
		this.methodParams = methodParams;
		
	}
	
	/**
	 * <br>
	 * 
	 * Constructor with parameter.
	 * <br>
	 * 
	 * @param errorCode
	 *            the error code of the user exception.
	 * @param method
	 *            the method name of the user exception .
	 * @param exception
	 *            the exception occurred in the program .
	 * @param jsonString
	 *            the request string which passed into the method .
	 */
	public QtException(int errorCode, String method, Exception exception, String jsonString) {
		
		// Same as the list form, but the context is a request string. getErrorMessage prints it
		// only when it is non-empty.
		super(exception);
		this.methodName = method;
		this.errorCode = errorCode;
		this.exception = exception;
		this.requestString = jsonString;
		
	}
	
	/**
	 * <br>
	 * 
	 * Get the error code .
	 * <br>
	 * 
	 * @return long
	 */
	public long getErrorCode() {
		
		// Widens the int code to long. Comparisons with the int QtErrorCode constants still match.
		return this.errorCode;
		
	}
	
	/**
	 * <br>
	 * 
	 * Get the error detail message.
	 * <br>
	 * 
	 * @return string
	 */
	public String getErrorMessage() {
		
		// Multi-line report in this order: header, method name, bracketed parameters one per line,
		// wrapped exception with its stack frames, code, request string.
		StringBuilder sb = new StringBuilder();
		sb.append("=============QT_EXCEPTION============");
		sb.append("\n");
		if (this.methodName != null) {
			sb.append("On Method: ");
			sb.append(this.methodName);
		}
		if (this.methodParams != null && methodParams.size() > 0) {
			sb.append("[");
			sb.append("\n");
			for (int i = 0; i < methodParams.size(); i++) {
				// Every parameter is appended by its string form, whatever its type.
				sb.append(String.valueOf(methodParams.get(i)));
				sb.append("\n");
			}
			sb.append("]");
		}
		
		if (this.exception != null) {
			sb.append("\n");
			sb.append("Error Message:");
			sb.append(this.exception.toString());
			sb.append("\n");
			sb.append("Stack:");
			sb.append("\n");
			sb.append("-----");
			
			for (StackTraceElement ste : this.exception.getStackTrace()) {
				sb.append("\n");
				sb.append(ste);
			}
			sb.append("-----");
			sb.append("\n");
		}
		sb.append("\n");
		sb.append("ErrorCode = ");
		sb.append(this.errorCode);
		// TextUtils.isEmpty treats both null and "" as absent.
		if (!TextUtils.isEmpty(requestString)) {
			sb.append("\n");
			sb.append("[");
			sb.append("requestString = ");
			sb.append(this.requestString);
			sb.append("]");
		}
		sb.append("\n");
		sb.append("=================================");
		
		return sb.toString();
	}
	
	/**
	 * <br>
	 * 
	 * Get the exception occurred in the program .
	 * <br>
	 * 
	 * @return exception
	 */
	public Exception getEx() {
		
		return this.exception;
	}
	
	/**
	 * <br>
	 * 
	 * Get the parameter which passed into the method .
	 * <br>
	 * 
	 * @return {@link List}
	 */
	public List getMethodParams() {
		
		return this.methodParams;
		
	}
	
	/**
	 * <br>
	 * 
	 * Set the error code of the user exception.
	 * <br>
	 * 
	 * @param errorCode
	 *            the error code.
	 */
	public void setErrorCode(int errorCode) {
		
		this.errorCode = errorCode;
		
	}
	
	/**
	 * <br>
	 * 
	 * Set the exception occurred in the program .
	 * <br>
	 * 
	 * @param exception
	 *            The exception.
	 */
	public void setEx(Exception exception) {
		
		this.exception = exception;
		
	}
	
	/**
	 * <br>
	 * 
	 * Set the method name of the user exception .
	 * <br>
	 * 
	 * @param methodName
	 *            the method name.
	 */
	public void setMethodName(String methodName) {
		
		this.methodName = methodName;
		
	}
	
	/**
	 * <br>
	 * 
	 * Set the parameter which passed into the method .
	 * <br>
	 * 
	 * @param methodParams
	 *            the parameter.
	 */
	public void setMethodParams(List methodParams) {
		
		this.methodParams = methodParams;
		
	}
	
}
