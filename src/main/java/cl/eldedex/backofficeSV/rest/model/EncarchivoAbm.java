/*
 * JPA entity mapped to the dbo.ENCARCHIVO_ABM table, with one field per column exposed as a plain
 * bean through getters and setters.
 */
package cl.eldedex.backofficeSV.rest.model;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "ENCARCHIVO_ABM", schema = "dbo")
public class EncarchivoAbm {

	/**
	 * The database identity column assigns the key on insert. A new instance holds 0 until it has
	 * been persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "IDENCABEZADO")
	private int id;

	@Column(name = "NOMBREARCHIVO")
	private String nombreArchivo;

	/**
	 * A plain int state code; no allowed values are defined or checked here.
	 */
	@Column(name = "ESTADO")
	private int estado;

	/**
	 * Neither timestamp is filled automatically; both stay null unless a setter is called.
	 */
	@Column(name = "FECHACREACION")
	private Timestamp fechaCreacion;

	@Column(name = "FECHAMODIFICACION")
	private Timestamp fechaModificacion;

	@Column(name = "RUTEMPRESA")
	private String rutEmpresa;

	/**
	 * The three counters are independent ints that default to 0. Nothing here keeps okRegistros
	 * plus nokRegistros equal to totalRegistros.
	 */
	@Column(name = "TOTALREGISTROS")
	private int totalRegistros;

	@Column(name = "OKREGISTROS")
	private int okRegistros;

	@Column(name = "NOKREGISTROS")
	private int nokRegistros;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNombreArchivo() {
		return nombreArchivo;
	}

	public void setNombreArchivo(String nombreArchivo) {
		this.nombreArchivo = nombreArchivo;
	}

	public int getEstado() {
		return estado;
	}

	public void setEstado(int estado) {
		this.estado = estado;
	}

	public Timestamp getFechaCreacion() {
		return fechaCreacion;
	}

	public void setFechaCreacion(Timestamp fechaCreacion) {
		this.fechaCreacion = fechaCreacion;
	}

	public Timestamp getFechaModificacion() {
		return fechaModificacion;
	}

	public void setFechaModificacion(Timestamp fechaModificacion) {
		this.fechaModificacion = fechaModificacion;
	}

	public String getRutEmpresa() {
		return rutEmpresa;
	}

	public void setRutEmpresa(String rutEmpresa) {
		this.rutEmpresa = rutEmpresa;
	}

	public int getTotalRegistros() {
		return totalRegistros;
	}

	public void setTotalRegistros(int totalRegistros) {
		this.totalRegistros = totalRegistros;
	}

	public int getOkRegistros() {
		return okRegistros;
	}

	public void setOkRegistros(int okRegistros) {
		this.okRegistros = okRegistros;
	}

	public int getNokRegistros() {
		return nokRegistros;
	}

	public void setNokRegistros(int nokRegistros) {
		this.nokRegistros = nokRegistros;
	}
}
