/*
 * STAND-IN, not part of the product: a small SFTP server (Apache MINA SSHD) that stands in for the
 * back office's SFTP servers. It serves one folder as the home of the user and password that
 * sv.properties names (ftp_user, ftp_pass), on a given address and port.
 *
 * java ... stubs.SftpStandIn <address> <port> <folder>
 */
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Properties;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

public final class SftpStandIn {

	private SftpStandIn() {
	}

	public static SshServer iniciar(String direccion, int puerto, Path carpeta) throws IOException {
		Properties sv = new Properties();
		try (InputStream in = SftpStandIn.class.getClassLoader().getResourceAsStream("sv.properties")) {
			sv.load(in);
		}
		String usuario = sv.getProperty("ftp_user");
		String clave = sv.getProperty("ftp_pass");

		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost(direccion);
		sshd.setPort(puerto);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		sshd.setPasswordAuthenticator((user, password, session) -> usuario.equals(user) && clave.equals(password));
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(carpeta.toAbsolutePath()));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		sshd.start();
		return sshd;
	}

	public static void main(String[] args) throws Exception {
		iniciar(args[0], Integer.parseInt(args[1]), Paths.get(args[2]));
		System.out.println("SFTP stand-in on " + args[0] + ":" + args[1] + " serving " + args[2]);
		Thread.currentThread().join();
	}
}
