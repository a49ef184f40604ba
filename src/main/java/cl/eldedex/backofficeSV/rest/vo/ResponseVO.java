/*
 * Status block of the response envelope: a status text such as OK, the HTTP code repeated inside
 * the body, and an optional ErrorVO.
 */
package cl.eldedex.backofficeSV.rest.vo;

public class ResponseVO {

	private String status;
	/**
	 * Jackson takes the JSON key http_code from the getter name, and the tests read that key.
	 */
	private int http_code;
	private ErrorVO error;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getHttp_code() {
		return http_code;
	}

	public void setHttp_code(int http_code) {
		this.http_code = http_code;
	}

	public ErrorVO getError() {
		return error;
	}

	public void setError(ErrorVO error) {
		this.error = error;
	}
}
