/*
 * Base for REST resources that holds the injected GenericService and builds every reply as an
 * OutputVO envelope. The envelope carries a ResponseVO with status text, HTTP code and an ErrorVO,
 * plus the data. The HTTP status set on the Response always matches the code written into the
 * envelope. Subclasses call getService() for queries and pick one of the fill methods to shape the
 * result.
 */
package cl.eldedex.backofficeSV.rest.cxf.service;

import cl.eldedex.backofficeSV.rest.cxf.persistence.GenericService;
import cl.eldedex.backofficeSV.rest.enums.ErroresEnum;
import cl.eldedex.backofficeSV.rest.vo.ErrorVO;
import cl.eldedex.backofficeSV.rest.vo.OutputVO;
import cl.eldedex.backofficeSV.rest.vo.ResponseVO;

import javax.ws.rs.core.Response;

public class BaseRestService {

	/**
	 * Stays null until the setter is called, so subclasses must not use getService() before
	 * injection.
	 */
	private GenericService service;
	

	public GenericService getService() {
		return service;
	}

	public void setService(GenericService service) {
		this.service = service;
	}


	/**
	 * Builds the same envelope as the one-argument overload below; the id parameter does not
	 * appear in the reply.
	 */
	protected <T> Response fillResponseWithoutError(T data, int id) {
		OutputVO<T> output = new OutputVO<T>();
		ErrorVO error = new ErrorVO("", "", "");
		ResponseVO response = new ResponseVO();
		if (data != null) {
			response.setStatus(Response.Status.OK.getReasonPhrase());
			response.setHttp_code(Response.Status.OK.getStatusCode());
			response.setError(error);
			output.setResponse(response);
			output.setData(data);
			return Response.status(Response.Status.OK.getStatusCode()).entity(output).build();
		}
		response.setStatus(Response.Status.NOT_FOUND.getReasonPhrase());
		response.setHttp_code(Response.Status.NOT_FOUND.getStatusCode());
		error.setCode(ErroresEnum.SYS_NOT_FOUND.getCodigo());
		error.setMessage(ErroresEnum.SYS_NOT_FOUND.getDescripcion());
		response.setError(error);
		output.setResponse(response);
		output.setData(data);
		return Response.status(Response.Status.NOT_FOUND.getStatusCode()).entity(output).build();
	}
	
	/**
	 * Non-null data gives 200 with an ErrorVO of empty strings; null data gives 404 with the
	 * SYS_NOT_FOUND code and description. Any non-null value, including an empty list or a number,
	 * counts as found.
	 */
	protected <T> Response fillResponseWithoutError(T data) {
		OutputVO<T> output = new OutputVO<T>();
		ErrorVO error = new ErrorVO("", "", "");
		ResponseVO response = new ResponseVO();
		if (data != null) {
			response.setStatus(Response.Status.OK.getReasonPhrase());
			response.setHttp_code(Response.Status.OK.getStatusCode());
			response.setError(error);
			output.setResponse(response);
			output.setData(data);
			return Response.status(Response.Status.OK.getStatusCode()).entity(output).build();
		}
		response.setStatus(Response.Status.NOT_FOUND.getReasonPhrase());
		response.setHttp_code(Response.Status.NOT_FOUND.getStatusCode());
		error.setCode(ErroresEnum.SYS_NOT_FOUND.getCodigo());
		error.setMessage(ErroresEnum.SYS_NOT_FOUND.getDescripcion());
		response.setError(error);
		output.setResponse(response);
		output.setData(data);
		return Response.status(Response.Status.NOT_FOUND.getStatusCode()).entity(output).build();
	}
	
	/**
	 * Always answers 400 with the SYS_BAD_REQUEST code and no data; the id argument is not
	 * included in the reply.
	 */
	protected <T> Response fillResponseWithNumberFormatException(Object id) {
		OutputVO<T> output = new OutputVO<T>();
		ErrorVO error = new ErrorVO("", "", "");
		ResponseVO response = new ResponseVO();
			response.setStatus(Response.Status.BAD_REQUEST.getReasonPhrase());
			response.setHttp_code(Response.Status.BAD_REQUEST.getStatusCode());
			error.setCode(ErroresEnum.SYS_BAD_REQUEST.getCodigo());
			error.setMessage(ErroresEnum.SYS_BAD_REQUEST.getDescripcion());
			response.setError(error);
			output.setResponse(response);
			output.setData(null);
			return Response.status(Response.Status.BAD_REQUEST.getStatusCode()).entity(output).build();
	}
	
	/**
	 * Answers 500 with the SYS_INTERNAL_SERVER_ERROR code and the exception message as detail,
	 * which is null for exceptions created without a message.
	 */
	protected <T> Response fillResponseWithException(Exception ex) {
		OutputVO<T> output = new OutputVO<T>();
		ErrorVO error = new ErrorVO("", "", "");
		ResponseVO response = new ResponseVO();
		response.setStatus(Response.Status.INTERNAL_SERVER_ERROR.getReasonPhrase());
		response.setHttp_code(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode());
		error.setCode(ErroresEnum.SYS_INTERNAL_SERVER_ERROR.getCodigo());
		error.setMessage(ErroresEnum.SYS_INTERNAL_SERVER_ERROR.getDescripcion());
		error.setDetail(ex.getMessage());
		response.setError(error);
		output.setResponse(response);
		output.setData(null);
		return Response.status(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode()).entity(output).build();
	}

	

}
