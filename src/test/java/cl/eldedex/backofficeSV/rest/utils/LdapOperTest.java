package cl.eldedex.backofficeSV.rest.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import stubs.LdapStandIn;

/** LdapOper contra el LDAP de reemplazo (stubs.LdapStandIn) en 127.0.0.1:389, que ldap.example apunta. */
public class LdapOperTest {

	/**
	 * Shared DN suffix. Each constant below names one entry or group in the loaded data.
	 */
	private static final String BASE = ",cn=users,cn=sv,DC=CLH,DC=CL";
	private static final String PERSONA = "uid=123456789,cn=usuarios" + BASE;
	/**
	 * The clone's uid is the company RUT, a dash, then the person's uid. The contact checks
	 * receive it in that form.
	 */
	private static final String CLON = "uid=76123456-7-123456789,cn=empresa" + BASE;
	private static final String PERFIL_T = "uid=T-123456789,cn=perfiles" + BASE;
	/**
	 * Person with no company clone, used for password hashing and lockout checks.
	 */
	private static final String SIN_CLON = "uid=987654321,cn=usuarios" + BASE;
	private static final String GRUPOS = ",cn=grupos,cn=sv,DC=CLH,DC=CL";
	private static final String GRP_REMUNERA = "cn=GRP-PRD-REMUNERA,cn=productos" + GRUPOS;
	private static final String GRP_ADMUSUEM = "cn=GRP-PRD-ADMUSUEM,cn=productos" + GRUPOS;
	private static final Logger LOG = Logger.getLogger(LdapOperTest.class);

	private static InMemoryDirectoryServer ldap;
	/**
	 * Tests use the shared instance from getInstance. hilosALaVezUsanCadaUnoSuConexion checks that
	 * it works when several threads use it concurrently.
	 */
	private final LdapOper lo = LdapOper.getInstance();

	@BeforeClass
	public static void iniciar() throws Exception {
		ldap = LdapStandIn.iniciar("127.0.0.1", 389);
	}

	@AfterClass
	public static void detener() {
		ldap.shutDown(true);
	}

	@Before
	public void recargar() throws Exception {
		// The true argument clears the directory before importing, so passwords, group members and
		// lock attributes changed by the previous test do not carry over.
		ldap.importFromLDIF(true, LdapStandIn.LDIF);
	}

	private static String atributo(String dn, String nombre) throws Exception {
		return ldap.getEntry(dn).getAttributeValue(nombre);
	}

	/**
	 * Runs Clase2.main and returns the console text collected by ProgramasDeConsolaTest.salidaDe.
	 */
	private static String clase2() throws Exception {
		return ProgramasDeConsolaTest.salidaDe(() -> Clase2.main(new String[0]));
	}

	@Test
	public void clase2ValidaCredencialesDeUsuarioActivo() throws Exception {
		String salida = clase2();
		assertTrue(salida.contains("Hola Mundo LDAP"));
		assertTrue(salida.contains("Credenciales validas"));

		// Setting departmentNumber to 0 makes the person inactive, and Clase2 then prints neither
		// message.
		ldap.modify(PERSONA, new Modification(ModificationType.REPLACE, "departmentNumber", "0"));
		salida = clase2();
		assertFalse(salida.contains("Hola Mundo LDAP"));
		assertFalse(salida.contains("Credenciales validas"));
	}

	@Test
	public void chequeosDeInicioDeSesion() throws Exception {
		// These checks rely on the loaded data: 555555555 has no entry, 111111111 is inactive, and
		// 987654321 has first login already off and no active profile.
		assertTrue(lo.isUserExistLDAP("123456789"));
		assertFalse(lo.isUserExistLDAP("555555555"));
		assertTrue(lo.isUserActive("123456789"));
		assertFalse(lo.isUserActive("111111111"));
		assertTrue(lo.validarPass("123456789", "CHANGE_ME"));
		assertFalse(lo.validarPass("123456789", "otra"));
		assertTrue(lo.isPrimerIngresoActive("123456789"));
		assertFalse(lo.isPrimerIngresoActive("987654321"));
		assertEquals("Ana Rojas", lo.getAttributeValue("123456789", "cn"));
		assertTrue(lo.isUserEmpresaExistLDAP("76123456-7-123456789"));
		assertTrue(lo.hasPerfilesActivo("123456789"));
		assertFalse(lo.hasPerfilesActivo("987654321"));
	}

	@Test
	public void claveGuardadaComoHashPassword() throws Exception {
		// The stored userPassword equals hashPassword of the clear text, so hashing this input
		// gives the same result each time. Passing the stored hash itself as a password must fail.
		assertEquals(atributo(SIN_CLON, "userPassword"), lo.hashPassword("Clave.2024"));
		assertTrue(lo.validarPass("987654321", "Clave.2024"));
		assertFalse(lo.validarPass("987654321", "Clave.2025"));
		assertFalse(lo.validarPass("987654321", atributo(SIN_CLON, "userPassword")));
	}

	@Test
	public void desactivaPrimerIngreso() throws Exception {
		lo.setPrimerIngresoDisabled("123456789");
		// Turning first login off writes employeeNumber 1 on the person's entry.
		assertEquals("1", atributo(PERSONA, "employeeNumber"));
		assertFalse(lo.isPrimerIngresoActive("123456789"));
	}

	@Test
	public void actualizarPassCambiaPersonaClonYPerfil() throws Exception {
		// The change must reach three entries: the person (checked by binding), the clone, and the
		// T- profile. The clone holds the new clear text as its only userPassword value, so the
		// old value was replaced, not kept alongside.
		assertTrue(lo.actualizarPass("123456789", "Nueva.2025"));

		assertTrue(lo.validarPass("123456789", "Nueva.2025"));
		assertEquals("Nueva.2025", atributo(CLON, "userPassword"));
		assertEquals(1, ldap.getEntry(CLON).getAttribute("userPassword").size());
		assertTrue(lo.validarPass("T-123456789", "Nueva.2025"));
	}

	@Test
	public void actualizarPassDeUsuarioSinClonCambiaSuPerfil() throws Exception {
		// Even without businessCategory on the person, the update succeeds and still reaches the
		// T- profile.
		ldap.modify(PERSONA, new Modification(ModificationType.DELETE, "businessCategory"));

		assertTrue(lo.actualizarPass("123456789", "Nueva.2025"));
		assertTrue(lo.validarPass("123456789", "Nueva.2025"));
		assertTrue(lo.validarPass("T-123456789", "Nueva.2025"));
	}

	@Test
	public void creaYEliminaUsuario() throws Exception {
		String dn = "uid=222222222,cn=usuarios" + BASE;
		HashMap<String, String> atributos = new HashMap<String, String>();
		atributos.put("uid", "222222222");
		atributos.put("cn", "Marta Diaz");
		atributos.put("sn", "Diaz");
		// The map keys are attribute names, and the new user can bind with the password given
		// under userpassword.
		atributos.put("userpassword", "Inicial.1");
		atributos.put("departmentNumber", "1");

		assertTrue(lo.crearUsuario(atributos, dn));
		assertTrue(lo.isUserExistLDAP("222222222"));
		assertTrue(lo.validarPass("222222222", "Inicial.1"));

		// deleteuser takes a logger and the full DN. Afterwards the entry is gone both from the
		// directory and for isUserExistLDAP.
		assertTrue(lo.deleteuser(LOG, dn));
		assertNull(ldap.getEntry(dn));
		assertFalse(lo.isUserExistLDAP("222222222"));
	}

	@Test
	public void crearUsuarioSinUidNoCrea() throws Exception {
		HashMap<String, String> atributos = new HashMap<String, String>();
		atributos.put("cn", "Sin Uid");
		// A map without uid makes crearUsuario return false and write nothing.
		assertFalse(lo.crearUsuario(atributos, "cn=Sin Uid,cn=usuarios" + BASE));
		assertNull(ldap.getEntry("cn=Sin Uid,cn=usuarios" + BASE));
	}

	@Test
	public void agregaYQuitaDeGrupo() throws Exception {
		assertTrue(lo.agregarDnAGrupo(SIN_CLON, GRP_REMUNERA));
		assertTrue(ldap.getEntry(GRP_REMUNERA).hasAttributeValue("uniqueMember", SIN_CLON));
		// The second argument names a group to leave out of the result, so after the add only the
		// new product group is listed.
		assertEquals(Collections.singletonList(GRP_REMUNERA), lo.getListaGruposProductosDn(SIN_CLON, "GRP-PRD-ADMUSUEM"));

		assertTrue(lo.deleteUserFromGroup(SIN_CLON, GRP_REMUNERA));
		assertFalse(ldap.getEntry(GRP_REMUNERA).hasAttributeValue("uniqueMember", SIN_CLON));
		// Removing a member that is no longer in the group returns false.
		assertFalse(lo.deleteUserFromGroup(SIN_CLON, GRP_REMUNERA));
	}

	@Test
	public void listaGruposYProductosDeUnDn() throws Exception {
		assertEquals("GRP-TRABAJA", lo.getListaGruposDn(PERFIL_T).get(0).getNombre());
		assertEquals(Arrays.asList(GRP_REMUNERA), lo.getListaGruposProductosDn(CLON, "GRP-PRD-ADMUSUEM"));
		// A name that matches no group excludes nothing, so both of the clone's product groups
		// come back.
		assertEquals(2, lo.getListaGruposProductosDn(CLON, "no-excluye").size());
		// An entry that belongs to no group gives null, not an empty list.
		assertNull(lo.getListaGruposDn(SIN_CLON));
	}

	@Test
	public void gruposProductosQuitaLosProductosDelContacto() throws Exception {
		assertTrue(lo.hasProductByCompanyContact(LOG, "76123456-7-123456789"));

		// Takes the person's uid and the company RUT, then removes the clone from both product
		// groups, after which the contact no longer has products.
		assertTrue(lo.gruposProductos("123456789", "76123456-7"));

		assertFalse(ldap.getEntry(GRP_REMUNERA).hasAttributeValue("uniqueMember", CLON));
		assertFalse(ldap.getEntry(GRP_ADMUSUEM).hasAttributeValue("uniqueMember", CLON));
		assertFalse(lo.hasProductByCompanyContact(LOG, "76123456-7-123456789"));
	}

	@Test
	public void gruposProductosPasaPorGruposDeNombreCorto() throws Exception {
		// Adds a group with a short name under cn=perfiles that contains the clone.
		// gruposProductos must still succeed and remove the products while leaving this membership
		// in place.
		ldap.add("dn: cn=ADM,cn=perfiles" + GRUPOS, "objectClass: groupOfUniqueNames", "cn: ADM", "uniqueMember: " + CLON);

		assertTrue(lo.gruposProductos("123456789", "76123456-7"));
		assertFalse(lo.hasProductByCompanyContact(LOG, "76123456-7-123456789"));
		assertTrue(ldap.getEntry("cn=ADM,cn=perfiles" + GRUPOS).hasAttributeValue("uniqueMember", CLON));
	}

	@Test
	public void hilosALaVezUsanCadaUnoSuConexion() throws Exception {
		// Four threads each make 25 calls through getInstance. A single false from any call fails
		// the test.
		ExecutorService hilos = Executors.newFixedThreadPool(4);
		try {
			List<Future<Boolean>> resultados = new ArrayList<Future<Boolean>>();
			for (int i = 0; i < 4; i++) {
				resultados.add(hilos.submit(() -> {
					boolean activo = true;
					for (int j = 0; j < 25; j++) {
						activo &= LdapOper.getInstance().isUserActive("123456789");
					}
					return activo;
				}));
			}
			for (Future<Boolean> resultado : resultados) {
				assertTrue(resultado.get());
			}
		} finally {
			hilos.shutdown();
		}
	}

	@Test
	public void soloElProductoAdmusuemNoCuentaComoProducto() throws Exception {
		// With REMUNERA removed only ADMUSUEM is left. hasProductByCompanyContact does not count
		// it as a product, while hasAssignedGroupByCompanyContact still finds it by name.
		lo.deleteUserFromGroup(CLON, GRP_REMUNERA);
		assertFalse(lo.hasProductByCompanyContact(LOG, "76123456-7-123456789"));
		assertTrue(lo.hasAssignedGroupByCompanyContact(LOG, "76123456-7-123456789", "GRP-PRD-ADMUSUEM"));
	}

	@Test
	public void updateLikeAdministratorAgregaYQuitaDelGrupoAdministrador() throws Exception {
		// With a last argument of false the contact joins the administrator group, and with true
		// it leaves it. Both calls return true.
		assertFalse(lo.hasProductByCompanyContactAdm(LOG, "76123456-7-123456789"));

		assertTrue(lo.updateLikeAdministrator(LOG, "123456789", "76123456-7", false));
		assertTrue(lo.hasProductByCompanyContactAdm(LOG, "76123456-7-123456789"));

		assertTrue(lo.updateLikeAdministrator(LOG, "123456789", "76123456-7", true));
		assertFalse(lo.hasProductByCompanyContactAdm(LOG, "76123456-7-123456789"));
	}

	@Test
	public void bloqueaAlLlegarAlMaximoDeFallosYDesbloquea() throws Exception {
		// Starting from the loaded data, this failure brings the user to three recorded failure
		// times. The call returns true and pwdAccountLockedTime is set.
		assertTrue(lo.addUserPwdFailureTime("987654321"));
		Entry bloqueado = ldap.getEntry(SIN_CLON);
		assertEquals(3, bloqueado.getAttribute("pwdFailureTime").size());
		assertNotNull(bloqueado.getAttributeValue("pwdAccountLockedTime"));

		// Unlocking removes both the failure times and the lock time.
		lo.changeUserToUnlocked("987654321");
		Entry desbloqueado = ldap.getEntry(SIN_CLON);
		assertFalse(desbloqueado.hasAttribute("pwdFailureTime"));
		assertFalse(desbloqueado.hasAttribute("pwdAccountLockedTime"));
	}

	@Test
	public void desbloqueaAunqueFalteAlgunAtributoDeBloqueo() throws Exception {
		// Gives the person both lock attributes. Unlocking must then clear them on the person and
		// on the clone without failing when one of the entries lacks an attribute.
		ldap.modify(PERSONA, new Modification(ModificationType.ADD, "pwdFailureTime", "20260101100000.000000Z"),
				new Modification(ModificationType.ADD, "pwdAccountLockedTime", "20260101100000.000000Z"));
		lo.changeUserToUnlocked("123456789");
		for (String dn : Arrays.asList(PERSONA, CLON)) {
			assertFalse(ldap.getEntry(dn).hasAttribute("pwdFailureTime"));
			assertFalse(ldap.getEntry(dn).hasAttribute("pwdAccountLockedTime"));
		}

		// This user has failure times but no lock time, and unlocking still removes the failure
		// times.
		lo.changeUserToUnlocked("987654321");
		assertFalse(ldap.getEntry(SIN_CLON).hasAttribute("pwdFailureTime"));
	}

	@Test
	public void bajoElMaximoSoloRegistraElFallo() throws Exception {
		// A first failure on a user with none stays below the limit: the call returns false, one
		// failure time is recorded, and no lock is set.
		assertFalse(lo.addUserPwdFailureTime("123456789"));
		Entry entrada = ldap.getEntry(PERSONA);
		assertEquals(1, entrada.getAttribute("pwdFailureTime").size());
		assertFalse(entrada.hasAttribute("pwdAccountLockedTime"));
	}
}
