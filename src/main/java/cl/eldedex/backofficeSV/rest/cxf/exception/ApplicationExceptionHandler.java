/*
 * Turns any ApplicationException reaching the JAX-RS layer into a 400 Bad Request whose body is
 * the exception message, sent with a JSON content type.
 */
package cl.eldedex.backofficeSV.rest.cxf.exception;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class ApplicationExceptionHandler implements ExceptionMapper<ApplicationException> {

    @Override
    public Response toResponse(ApplicationException ex) {
        return Response.status(Response.Status.BAD_REQUEST).type("application/json").entity(ex.getMessage()).build();
    }
}
