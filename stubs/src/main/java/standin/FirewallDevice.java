/*
 * Stand-in for the HTTPS management interface of a firewall device, which the health monitor
 * (003_reporting, reporting.monitor) polls: Basic auth, the health handler, exec CLIs and the
 * transaction server, on loopback with a self-signed certificate for 127.0.0.1.
 * Start: java -cp stubs/target/classes standin.FirewallDevice [port [user [password]]]
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public class FirewallDevice {

	private static final String EXEC = "/admin/exec/";
	private static final String SYSTEM_CONTEXT = "changeto%20context%20system/";

	private final int port;
	private final String user;
	private final String password;
	private SSLServerSocket server;
	private final AtomicInteger asdmCalls = new AtomicInteger();

	public FirewallDevice(int port, String user, String password) {
		this.port = port;
		this.user = user;
		this.password = password;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18443;
		String user = args.length > 1 ? args[1] : "admin";
		String password = args.length > 2 ? args[2] : "hpm-test";
		FirewallDevice device = new FirewallDevice(port, user, password);
		device.start();
		System.out.println("Firewall stand-in listening on https://127.0.0.1:" + device.getPort() + " as " + user);
	}

	/**
	 * The bound port; 0 asks for an ephemeral one.
	 */
	public int getPort() {
		return server.getLocalPort();
	}

	public void start() throws Exception {
		server = (SSLServerSocket) createSslContext().getServerSocketFactory()
				.createServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(this::acceptLoop, "firewall-standin-" + getPort());
		acceptor.start();
	}

	public void stop() throws IOException {
		server.close();
	}

	/**
	 * A self-signed RSA certificate for 127.0.0.1, made by keytool in a temporary PKCS12 file that
	 * is deleted once loaded.
	 */
	private static SSLContext createSslContext() throws Exception {
		char[] secret = "standin".toCharArray();
		File store = File.createTempFile("firewall-standin", ".p12");
		store.delete();
		try {
			String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
			Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
					"-keysize", "2048", "-validity", "365", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
					"-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "standin",
					"-keypass", "standin").redirectErrorStream(true).start();
			String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (process.waitFor() != 0) {
				throw new IOException("keytool failed: " + output);
			}
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				keyStore.load(in, secret);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, secret);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			return context;
		} finally {
			store.delete();
		}
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				Thread worker = new Thread(() -> serve(socket), "firewall-standin-connection");
				worker.setDaemon(true);
				worker.start();
			} catch (IOException e) {
				if (!server.isClosed()) {
					System.out.println("accept failed: " + e);
				}
			}
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			s.setSoTimeout(30000);
			InputStream in = s.getInputStream();
			String requestLine = readLine(in);
			if (requestLine == null) {
				return;
			}
			Map<String, String> headers = new HashMap<String, String>();
			for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
				}
			}
			String length = headers.get("content-length");
			if (length != null) {
				in.readNBytes(Integer.parseInt(length));
			}
			String[] parts = requestLine.split(" ");
			String method = parts[0];
			String target = parts.length > 1 ? parts[1] : "";
			String[] reply = answer(method, target, headers.get("authorization"));
			int status = Integer.parseInt(reply[0]);
			System.out.println(method + " " + target + " -> " + status);
			write(s.getOutputStream(), status, reply[1]);
		} catch (Exception e) {
			System.out.println("connection failed: " + e);
		}
	}

	/**
	 * Returns the status code and the body of the reply.
	 */
	private String[] answer(String method, String target, String authorization) throws Exception {
		String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		if (!expected.equals(authorization)) {
			return new String[] { "401", "Authorization required\n" };
		}
		if (method.equals("GET") && (target.equals("/admin/asdm_handler") || target.startsWith("/admin/asdm_handler?context="))) {
			return new String[] { "200", healthBlock(asdmCalls.incrementAndGet()) };
		}
		if (method.equals("GET") && target.startsWith(EXEC)) {
			String command = target.substring(EXEC.length());
			if (command.startsWith(SYSTEM_CONTEXT)) {
				command = command.substring(SYSTEM_CONTEXT.length());
			}
			return new String[] { "200", execReply(URLDecoder.decode(command, "UTF-8")) };
		}
		if (method.equals("POST") && target.startsWith("/cgi-bin/transaction-server?command=")) {
			return new String[] { "200", "<?xml version=\"1.0\"?><response><status>OK</status></response>" };
		}
		return new String[] { "404", "Not found\n" };
	}

	/**
	 * The health handler's block. CPU, connections, uptime and the byte and packet counters change with
	 * each call; the rates stay fixed, so the throughput is always 700.
	 */
	private static String healthBlock(int n) {
		// The figures here are computed from the call count n rather than measured; the third
		// call, for example, reports CPU 8, 13 current connections and uptime 86580. A real device
		// reports its own live values.
		return "METRICS_INFO|BEGIN\n"
				+ "VERSION|ASA|9.8(2)\n"
				+ "UPTIME|" + (86400 + 60 * n) + "|CONFIG_MOD|1000|CONFIG_SAVED|1000\n"
				+ "MEM|FREE|800000000|USED|200000000\n"
				+ "CPU|" + (5 + n % 10) + "\n"
				+ "CONN|CUR|" + (10 + n) + "|MAX|1000\n"
				+ "XLATE|CUR|3|MAX|50\n"
				+ "PERFMON|XLATES|1|CONNECTIONS|2\n"
				+ "FOVER|NOT_CONFIGURED\n"
				+ "INTERFACE|inside|up|up|IP|10.0.0.1|MASK|255.255.255.0|IBC|" + (1000 * n) + "|OBC|" + (2000 * n)
				+ "|IPC|" + (10 * n) + "|OPC|" + (20 * n)
				+ "|DPC|1|IR|300|OR|400|IPR|5|OPR|6|RB|7|CRC|0|FRM|0|OVR|0|UNR|0|COLL|0|LCOLL|0\n"
				+ "INTERFACE|outside|up|down|IP|MASK|IBC|" + (100 * n) + "|OBC|" + (200 * n)
				+ "|IPC|" + n + "|OPC|" + (2 * n)
				+ "|DPC|0|IR|0|OR|0|IPR|0|OPR|0|RB|0|CRC|0|FRM|0|OVR|0|UNR|0|COLL|0|LCOLL|0\n"
				+ "METRICS_INFO|END\n"
				+ "<threat-detection><basic-threat type=\"acl-drop\" rate_interval=\"600\"><current>0</current>"
				+ "<total>12</total></basic-threat></threat-detection>\n";
	}

	/**
	 * Only these three commands have canned replies. Any other command, even a valid CLI command,
	 * gets the invalid-input text, whereas a real device runs any valid command it is sent.
	 */
	private static String execReply(String command) {
		switch (command) {
		case "show failover state":
			return "This host - Primary\n"
					+ "Active  None\n"
					+ "Other host - Secondary\n"
					+ "Standby Ready  Comm Failure  12:32:13 UTC Mar 3 2010\n"
					+ "====Configuration State===\n";
		case "show crypto ipsec stats":
			return "IPsec Global Statistics\n"
					+ "-----------------------\n"
					+ "Active tunnels: 1\n"
					+ "Inbound\n"
					+ "    Bytes: 43792\n"
					+ "    Packets: 402\n"
					+ "Outbound\n"
					+ "    Bytes: 470800\n"
					+ "    Packets: 3432\n";
		case "show ssl mib 64":
			return "SSL MIB statistics:\n"
					+ "  alSslStatsPostDecryptOctets:     908800\n"
					+ "  alSslStatsPostEncryptOctets:   17994263\n";
		default:
			return "% Invalid input detected\n";
		}
	}

	private static void write(OutputStream out, int status, String body) throws IOException {
		byte[] content = body.getBytes(StandardCharsets.UTF_8);
		String reason = status == 200 ? "OK" : status == 401 ? "Unauthorized" : "Not Found";
		StringBuilder head = new StringBuilder();
		head.append("HTTP/1.1 ").append(status).append(' ').append(reason).append("\r\n");
		if (status == 401) {
			head.append("WWW-Authenticate: Basic\r\n");
		}
		head.append("Content-Type: text/plain\r\n");
		head.append("Content-Length: ").append(content.length).append("\r\n");
		head.append("Connection: close\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
		out.write(content);
		out.flush();
	}

	/**
	 * One header line in ISO-8859-1 without CR/LF, or null at the end of the stream.
	 */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			if (b != '\r') {
				line.write(b);
			}
		}
		if (b == -1 && line.size() == 0) {
			return null;
		}
		return line.toString(StandardCharsets.ISO_8859_1.name());
	}
}
