/*
 * Serves every path on the loopback address at a port the system picks and records each request as
 * its path and query plus, when present, a space and its body. It publishes its address in the
 * paypocket.payments property until stop clears it.
 */
package pr.paytech.paypocket.android;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A loopback server that records each request and answers with the reply it is given. */
public class CannedServer {

	public final List<String> mRequests = new ArrayList<String>();
	/**
	 * volatile because the server's handler thread reads the reply a test thread sets.
	 */
	public volatile String mReply = "";
	private final HttpServer mServer;

	public CannedServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", pExchange -> {
			String lBody = new String(pExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			synchronized (mRequests) {
				mRequests.add(pExchange.getRequestURI() + (lBody.isEmpty() ? "" : " " + lBody));
			}
			byte[] lReply = mReply.getBytes(StandardCharsets.UTF_8);
			// HttpServer takes -1 as no response body, while 0 would mean chunked, so an empty
			// reply goes out with no content.
			pExchange.sendResponseHeaders(200, lReply.length == 0 ? -1 : lReply.length);
			try (OutputStream lOut = pExchange.getResponseBody()) {
				lOut.write(lReply);
			}
		});
		mServer.start();
		System.setProperty("paypocket.payments", "http://127.0.0.1:" + mServer.getAddress().getPort());
	}

	/** The iData form field of the last request. */
	public String lastIData() {
		String lLast = mRequests.get(mRequests.size() - 1);
		// Skips the 6 characters of "iData=" and URL-decodes the rest to the end of the recorded
		// line.
		return URLDecoder.decode(lLast.substring(lLast.indexOf("iData=") + 6), StandardCharsets.UTF_8);
	}

	public void stop() {
		mServer.stop(0);
		System.clearProperty("paypocket.payments");
	}
}
