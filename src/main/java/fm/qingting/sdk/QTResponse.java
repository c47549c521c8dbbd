/*
 * Holds the outcome of one QTRequest: the server status code, its success or failure verdict, the
 * parsed result object, the raw JSON text and an optional total count. setResultCode sets both the
 * detail code and the verdict.
 */
package fm.qingting.sdk;

public class QTResponse {
	
	public enum ResultCode {
		SUCCESS, FAIL
	};

	private ResultCode resultCode;
	/** 此字段为服务器返回的对应状态码 */
	private int detailResultCode;
	/**
	 * Stays -1 until setTotalCount is called.
	 */
	private int totalCount = -1;
	private Object result;
	private String jsonRaw;
	private QTRequest request; 
	public QTResponse(QTRequest request) {
		this.request = request;
	}
	
	public int getDetailResultCode() {
		return detailResultCode;
	}
	
	public String getJsonRaw() {
		return jsonRaw;
	}

    public QTRequest getRequest() {
    	return request;
    }
	
	public Object getResult() {
		return result;
	}
	
	public ResultCode getResultCode() {
		return this.resultCode;
	}
	
	public int getTotalCount() {
		return totalCount;
	}
	
	/**
	 * False while setResultCode has not run, because resultCode is still null.
	 */
	public boolean isSuccessful() {
		return this.resultCode == ResultCode.SUCCESS;
	}

	public void setJsonRaw(String jsonRaw) {
		this.jsonRaw = jsonRaw;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public void setResultCode(int inResultCode) {
		detailResultCode = inResultCode;
		// Both 200 and 304 count as success; any other code, such as 404 or 500, is FAIL. The raw
		// value is still kept in detailResultCode.
		switch (inResultCode) {
		case 200:
		case 304:
			resultCode = ResultCode.SUCCESS;
			break;
		default:
			resultCode = ResultCode.FAIL;
			break;
		}
	}
	
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
