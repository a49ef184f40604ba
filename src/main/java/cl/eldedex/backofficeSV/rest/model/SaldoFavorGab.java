/*
 * JPA entity for dbo.GM_SALDO_FAVOR, and also the element type of the saldoFavorGab upload. That
 * upload reads these getters to build native INSERT statements rather than persisting the entity.
 */
package cl.eldedex.backofficeSV.rest.model;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "GM_SALDO_FAVOR", schema = "dbo")
public class SaldoFavorGab {

	/**
	 * No generation strategy is declared, so a JPA persist would need the id set by the caller.
	 * The native INSERT in the upload leaves the ID column out.
	 */
	@Id
	@Column(name = "ID")
	private int id;

	@Column(name = "RUNBENEFICIARIO")
	private String runBeneficiario;

	@Column(name = "DVBENEFICIARIO")
	private String dvBeneficiario;

	/**
	 * The amount is held as a String and is sent to the database as a quoted SQL literal.
	 */
	@Column(name = "MONTOBENEFICIARIO")
	private String montoBeneficiario;

	/**
	 * The upload never reads this field, because its INSERT stores GETDATE() instead.
	 */
	@Column(name = "FECHACARGAARCHIVO")
	private Timestamp fechaCargaArchivo;
	
	@Column(name = "NOMBREUSUARIOCARGA")
	private String nombreUsuarioCarga;
	
	public String getNombreUsuarioCarga() {
		return nombreUsuarioCarga;
	}

	public void setNombreUsuarioCarga(String nombreUsuarioCarga) {
		this.nombreUsuarioCarga = nombreUsuarioCarga;
	}

	public Timestamp getFechaCargaArchivo() {
		return fechaCargaArchivo;
	}

	public void setFechaCargaArchivo(Timestamp fechaCargaArchivo) {
		this.fechaCargaArchivo = fechaCargaArchivo;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRunBeneficiario() {
		return runBeneficiario;
	}

	public void setRunBeneficiario(String runBeneficiario) {
		this.runBeneficiario = runBeneficiario;
	}

	public String getDvBeneficiario() {
		return dvBeneficiario;
	}

	public void setDvBeneficiario(String dvBeneficiario) {
		this.dvBeneficiario = dvBeneficiario;
	}

	public String getMontoBeneficiario() {
		return montoBeneficiario;
	}

	public void setMontoBeneficiario(String montoBeneficiario) {
		this.montoBeneficiario = montoBeneficiario;
	}
}
