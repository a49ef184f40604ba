/*
 * STAND-IN, not part of the product: an LDAP directory (UnboundID LDAP SDK in-memory server) that
 * stands in for the company's directory, loaded from stubs/ldap/sv.ldif, under DC=CLH,DC=CL and
 * CN=IBMPOLICIES. Schema checking is off, so the attributes the code writes are taken as they come.
 * It accepts the cn=root bind whatever its password, drops the server administration control
 * (1.3.18.0.2.10.15) from every request, and answers subtree searches from the empty base DN.
 *
 * java -Djdk.net.hosts.file=stubs/hosts ... stubs.LdapStandIn [address] [port]   (127.0.0.1 389)
 */
package stubs;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedAddRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedDeleteRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedModifyRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSearchRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.AddRequest;
import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.DeleteRequest;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ModifyRequest;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SimpleBindRequest;

public final class LdapStandIn {

	public static final String LDIF = "stubs/ldap/sv.ldif";
	private static final String CONTROL_ADMIN = "1.3.18.0.2.10.15";

	private LdapStandIn() {
	}

	public static InMemoryDirectoryServer iniciar(String direccion, int puerto) throws LDAPException, UnknownHostException {
		// The root password is a fresh random UUID on every start and is never shown. Clients can
		// bind as cn=root only because the bind interceptor replaces whatever password they send
		// with this value. A real directory would check the password it is given.
		String claveRoot = UUID.randomUUID().toString();
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("DC=CLH,DC=CL", "CN=IBMPOLICIES");
		config.setSchema(null);
		config.addAdditionalBindCredentials("cn=root", claveRoot);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName(direccion), puerto, null));
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			@Override
			public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
				if ("cn=root".equalsIgnoreCase(request.getRequest().getBindDN())) {
					request.setRequest(new SimpleBindRequest("cn=root", claveRoot));
				}
			}

			@Override
			public void processAddRequest(InMemoryInterceptedAddRequest request) throws LDAPException {
				AddRequest r = request.getRequest().duplicate();
				r.setControls(sinControlAdmin(r.getControls()));
				request.setRequest(r);
			}

			@Override
			public void processModifyRequest(InMemoryInterceptedModifyRequest request) throws LDAPException {
				ModifyRequest r = request.getRequest().duplicate();
				r.setControls(sinControlAdmin(r.getControls()));
				request.setRequest(r);
			}

			@Override
			public void processDeleteRequest(InMemoryInterceptedDeleteRequest request) throws LDAPException {
				DeleteRequest r = request.getRequest().duplicate();
				r.setControls(sinControlAdmin(r.getControls()));
				request.setRequest(r);
			}

			@Override
			public void processSearchRequest(InMemoryInterceptedSearchRequest request) throws LDAPException {
				SearchRequest r = request.getRequest().duplicate();
				r.setControls(sinControlAdmin(r.getControls()));
				request.setRequest(r);
			}
		});
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.importFromLDIF(true, LDIF);
		server.startListening();
		return server;
	}

	private static List<Control> sinControlAdmin(Control[] controles) {
		List<Control> resto = new ArrayList<Control>();
		for (Control control : controles) {
			if (!CONTROL_ADMIN.equals(control.getOID())) {
				resto.add(control);
			}
		}
		return resto;
	}

	public static void main(String[] args) throws Exception {
		String direccion = args.length > 0 ? args[0] : "127.0.0.1";
		int puerto = args.length > 1 ? Integer.parseInt(args[1]) : 389;
		iniciar(direccion, puerto);
		System.out.println("LDAP stand-in on " + direccion + ":" + puerto + " loaded from " + LDIF);
		Thread.currentThread().join();
	}
}
