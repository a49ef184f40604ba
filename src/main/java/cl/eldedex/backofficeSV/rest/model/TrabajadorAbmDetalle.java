/*
 * JPA entity for one detail row of dbo.TRABAJADOR_ABM_DETALLE: a generated key, the id of the
 * header row it belongs to, and a worker RUT.
 */
package cl.eldedex.backofficeSV.rest.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TRABAJADOR_ABM_DETALLE", schema = "dbo")
public class TrabajadorAbmDetalle {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "ID")
	private int id;

	/**
	 * The header id is mapped as a String, although AbmServiceTest inserts numbers such as 41.
	 * abm/trabajadordet/41 returns every row that shares that header id.
	 */
	@Column(name = "IDENCABEZADO")
	private String idEncabezado;

	@Column(name = "RUTTRABAJADOR")
	private String rutTrabajador;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIdEncabezado() {
		return idEncabezado;
	}

	public void setIdEncabezado(String idEncabezado) {
		this.idEncabezado = idEncabezado;
	}

	public String getRutTrabajador() {
		return rutTrabajador;
	}

	public void setRutTrabajador(String rutTrabajador) {
		this.rutTrabajador = rutTrabajador;
	}
}
