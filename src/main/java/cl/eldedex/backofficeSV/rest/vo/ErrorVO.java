/*
 * Error block nested in ResponseVO, holding a code, a message and a detail. On a database failure
 * the tests read the code at response.error.code next to HTTP 500.
 */
package cl.eldedex.backofficeSV.rest.vo;

public class ErrorVO {

	private String code;
	private String message;
	private String detail;

	public ErrorVO(String code, String message, String detail) {
		this.code = code;
		this.message = message;
		this.detail = detail;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
