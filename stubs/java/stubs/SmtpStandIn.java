/*
 * STAND-IN, not part of the product: a small SMTP server (SubEthaSMTP) that stands in for the mail
 * server. It accepts every message and keeps each one it receives, as sent, in a .eml file of a
 * given folder.
 *
 * java ... stubs.SmtpStandIn <address> <port> <folder>
 */
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import org.subethamail.smtp.helper.SimpleMessageListener;
import org.subethamail.smtp.helper.SimpleMessageListenerAdapter;
import org.subethamail.smtp.server.SMTPServer;

public final class SmtpStandIn {

	private SmtpStandIn() {
	}

	public static SMTPServer iniciar(String direccion, int puerto, Path carpeta) throws IOException {
		Files.createDirectories(carpeta);
		AtomicInteger numero = new AtomicInteger();
		SMTPServer server = new SMTPServer(new SimpleMessageListenerAdapter(new SimpleMessageListener() {
			@Override
			public boolean accept(String from, String recipient) {
				return true;
			}

			@Override
			public void deliver(String from, String recipient, InputStream data) throws IOException {
				Files.copy(data, carpeta.resolve(System.currentTimeMillis() + "-" + numero.incrementAndGet() + ".eml"));
			}
		}));
		server.setBindAddress(InetAddress.getByName(direccion));
		server.setPort(puerto);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		iniciar(args[0], Integer.parseInt(args[1]), Paths.get(args[2]));
		System.out.println("SMTP stand-in on " + args[0] + ":" + args[1] + " keeping messages in " + args[2]);
		Thread.currentThread().join();
	}
}
