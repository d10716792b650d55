/*
 * Fetches a request's URL over http or https and hands the open connection to readResponse. Status
 * -2 marks an unsupported protocol or an IOException. The file also holds newRequest, a static
 * helper that takes a TileInteraction from a shared pool and prepares its buffer.
 */
package app.scene;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

@MemberAlias("es")
public final class HttpRequestHandler extends TileDecorator {

	@MemberAlias("ch")
	@HashAnnotation(intValue = -467021809)
	public static int requestCount;

	@MemberAlias("ab")
	public final boolean verifyCertificates;

	@MemberAlias("ah")
	@Descriptor(descriptor = "(Llq;Luy;I)Lld;")
	public static TileInteraction newRequest(TagKind config, IsaacRandom cipher) {
		TileInteraction request;
		if (TileInteraction.poolCount == 0) {
			request = new TileInteraction();
		} else {
			request = TileInteraction.pool[--TileInteraction.poolCount];
		}

		request.model = config;
		if (config.tagValue == -1) {
			request.sprite = new BitBuffer(260);
		} else if (config.tagValue == -2) {
			request.sprite = new BitBuffer(10000);
		} else if (config.tagValue > 18) {
			if (config.tagValue > 98) {
				request.sprite = new BitBuffer(260);
			} else {
				request.sprite = new BitBuffer(100);
			}
		} else {
			request.sprite = new BitBuffer(20);
		}

		request.sprite.cipher = cipher;
		// The first byte is tagId plus the cipher's next value, cut to a byte. It is written at
		// the current position, which then advances by one.
		request.sprite.data[++request.sprite.position - 1] = (byte)(request.model.tagId + cipher.nextValue());
		request.index = 0;
		return request;
	}

	@Override
	@MemberAlias("at")
	@Descriptor(descriptor = "(Lea;I)V")
	public final void execute(HitMarkerSprites request) {
		URLConnection connection = null;

		try {
			String protocol = request.url.getProtocol();
			if (protocol.equals("http")) {
				URLConnection httpConnection = request.url.openConnection();
				this.configureConnection(httpConnection);
				connection = httpConnection;
			} else {
				if (!protocol.equals("https")) {
					request.status = -2;
					return;
				}

				connection = this.openSecureConnection(request);
			}

			this.readResponse(connection, request);
		} catch (IOException e) {
			request.status = -2;
		} finally {
			// Every path that opened an HttpURLConnection, HttpsURLConnection included,
			// disconnects it here. This covers both success and IOException.
			if (connection != null && connection instanceof HttpURLConnection) {
				((HttpURLConnection)connection).disconnect();
			}

		}

	}

	public HttpRequestHandler(boolean verifyCertificates) {
		this.verifyCertificates = verifyCertificates;
	}

	@MemberAlias("ai")
	@Descriptor(descriptor = "(Lea;I)Ljava/net/URLConnection;")
	public final URLConnection openSecureConnection(HitMarkerSprites request) throws IOException {
		HttpsURLConnection connection = (HttpsURLConnection)request.url.openConnection();
		// With verification off, the single static CustomSocketFactory, created on first need,
		// becomes the socket factory. With it on, the connection keeps its default.
		if (!this.verifyCertificates) {
			if (CustomSocketFactory.instance == null) {
				CustomSocketFactory.instance = new CustomSocketFactory();
			}

			connection.setSSLSocketFactory(CustomSocketFactory.instance);
		}

		this.configureConnection(connection);
		return connection;
	}

}
