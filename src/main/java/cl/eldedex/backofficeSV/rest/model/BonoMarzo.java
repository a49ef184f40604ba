/*
 * JPA entity for one row of table dbo.BONOMARZO: a database-generated integer key plus a
 * beneficiary RUN, its check digit and an amount, all three kept as strings. UploadDataServiceTest
 * posts JSON lists using these same property names to uploaddata/bonomarzo. After the post it
 * expects the table to hold only the posted rows.
 */
package cl.eldedex.backofficeSV.rest.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "BONOMARZO", schema = "dbo")
public class BonoMarzo {

	/**
	 * With IDENTITY generation the database assigns ID on insert, so an instance that has not been
	 * saved keeps the int default of 0.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "ID")
	private int id;

	@Column(name = "RUNBENEFICIARIO")
	private String runBeneficiario;

	@Column(name = "DVBENEFICIARIO")
	private String dvBeneficiario;

	/**
	 * The amount is text, so a posted value such as 50000 is stored and read back exactly as sent.
	 */
	@Column(name = "MONTOBENEFICIARIO")
	private String montoBeneficiario;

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
