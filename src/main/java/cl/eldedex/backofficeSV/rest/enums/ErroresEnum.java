/*
 * Error catalogue in which each constant pairs a code, whose middle number matches an HTTP status
 * (400, 401, 404 or 500), with a Spanish description, both read through getters.
 */
package cl.eldedex.backofficeSV.rest.enums;

public enum ErroresEnum {
	// Errores nivel sistema
	SYS_BAD_REQUEST("SYS-400-PB", "El id ingresado es semanticamente incorrecto."), SYS_UNAUTHORIZED(
			"SYS-401-PB", "Usuario no autorizado."), SYS_NOT_FOUND("SYS-404-PB",
			"No existe información en esta busqueda."), SYS_INTERNAL_SERVER_ERROR("SYS-500-PB",
			"Problema interno del servidor.");

	private final String codigo;
	private final String descripcion;

	private ErroresEnum(String codigo, String descripcion) {
		this.codigo = codigo;
		this.descripcion = descripcion;
	}

	public String getCodigo() {
		return this.codigo;
	}

	public String getDescripcion() {
		return this.descripcion;
	}
}
