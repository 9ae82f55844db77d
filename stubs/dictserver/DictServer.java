/*
 * Stand-in for the dictionary's download server, which can't be had here: it serves
 * stubs/dictserver/dict.zip (the sample dict.db, zipped) over HTTP on this machine, at the port
 * and path of the address it is given (R.string.dictweblocation).
 */
package dictserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

public class DictServer {

	public static HttpServer start(String location) throws IOException {
		URL url = new URL(location);
		byte[] zip = Files.readAllBytes(Paths.get("stubs/dictserver/dict.zip"));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), url.getPort()), 0);
		server.createContext(url.getPath(), exchange -> {
			exchange.sendResponseHeaders(200, zip.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(zip);
			}
		});
		server.start();
		return server;
	}
}
