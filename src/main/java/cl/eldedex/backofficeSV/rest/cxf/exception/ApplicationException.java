/*
 * Checked exception that adds nothing to Exception beyond a fixed serialVersionUID.
 */
package cl.eldedex.backofficeSV.rest.cxf.exception;

public class ApplicationException extends Exception {

	private static final long serialVersionUID = 1L;
}
