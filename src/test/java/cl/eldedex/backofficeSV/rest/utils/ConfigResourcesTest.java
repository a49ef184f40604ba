/*
 * Checks parameter lookup. PropertyUtil returns a value read from the server's parameters file,
 * and ConfigResources.getParameterValue falls back to its second argument when the key does not
 * exist.
 */
package cl.eldedex.backofficeSV.rest.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Lee parameters.properties desde la carpeta del servidor que nombra PropertyFactory (ver README). */
public class ConfigResourcesTest {

	@Test
	public void leeParametrosDelServidor() throws Exception {
		assertEquals("cn=empresa,cn=users,cn=sv", PropertyUtil.getParameter("RAMA_EMPRESA"));
		assertEquals(",DC=CLH,DC=CL", ConfigResources.getParameterValue(",DC=CLH,DC=CL", "otro"));
	}

	@Test
	public void parametroInexistenteTomaElValorPorDefecto() {
		// An unknown key returns the supplied default rather than null or an exception.
		assertEquals("porDefecto", ConfigResources.getParameterValue("NO_EXISTE", "porDefecto"));
	}
}
