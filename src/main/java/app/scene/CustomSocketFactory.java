/*
 * Wraps the platform's default SSL socket factory and forwards every socket-creation and
 * cipher-suite call to it unchanged. It can therefore be passed anywhere an SSLSocketFactory is
 * expected, and one instance can be kept in the static field.
 */
package app.scene;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import javax.net.ssl.SSLSocketFactory;

/**
 * The TLS socket factory used when certificates are not verified: it hands every call to the
 * platform's default factory.
 */
public final class CustomSocketFactory extends SSLSocketFactory {

	public static CustomSocketFactory instance;

	/**
	 * Fetched once when the instance is made; every override below uses it, so the sockets and
	 * suites returned are the default factory's own.
	 */
	public final SSLSocketFactory delegate = (SSLSocketFactory) SSLSocketFactory.getDefault();

	public CustomSocketFactory() {
	}

	@Override
	public final Socket createSocket(InetAddress host, int port) throws IOException {
		return this.delegate.createSocket(host, port);
	}

	@Override
	public final Socket createSocket(String host, int port) throws IOException, UnknownHostException {
		return this.delegate.createSocket(host, port);
	}

	@Override
	public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// Layers TLS over a socket that is already connected; autoClose decides whether closing
		// the TLS socket also closes the one beneath it.
		return this.delegate.createSocket(socket, host, port, autoClose);
	}

	@Override
	public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return this.delegate.createSocket(address, port, localAddress, localPort);
	}

	@Override
	public final Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
		return this.delegate.createSocket(host, port, localHost, localPort);
	}

	@Override
	public final String[] getSupportedCipherSuites() {
		// The suites that could be enabled, as opposed to the ones enabled by default below.
		return this.delegate.getSupportedCipherSuites();
	}

	@Override
	public final String[] getDefaultCipherSuites() {
		return this.delegate.getDefaultCipherSuites();
	}
}
