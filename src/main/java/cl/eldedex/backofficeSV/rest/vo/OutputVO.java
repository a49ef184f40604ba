/*
 * Generic response envelope: a ResponseVO status block plus a data payload of any type T,
 * serialised under the keys response and data.
 */
package cl.eldedex.backofficeSV.rest.vo;

public class OutputVO<T> {

	private ResponseVO response;
	private T data;

	public ResponseVO getResponse() {
		return response;
	}

	public void setResponse(ResponseVO response) {
		this.response = response;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
