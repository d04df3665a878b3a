package wikipedia;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for Wikipedia's servers, which can't be reached here: a proxy on 127.0.0.1 that serves
 * the files of a folder, {@code <root>/<host>/<path>}, for whatever host the app asks, and 404 for
 * a missing one. Plain http comes as absolute URLs; https (the image host) comes through CONNECT
 * and is answered with a self-signed certificate that useAsProxy() makes this JVM trust.
 */
public class WikiServer implements Closeable {
    private static final char[] PASSWORD = "wikiserver".toCharArray();
    private static KeyStore sKeyStore;

    private final File mRoot;
    private final ServerSocket mServerSocket;
    private final SSLContext mSslContext;

    public WikiServer(File root) throws Exception {
        mRoot = root;
        mSslContext = SSLContext.getInstance("TLS", "SunJSSE");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore(), PASSWORD);
        mSslContext.init(kmf.getKeyManagers(), null, null);
        mServerSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "WikiServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Points this JVM's http and https proxy settings at this server and trusts its certificate.
     */
    public void useAsProxy() throws Exception {
        String port = Integer.toString(mServerSocket.getLocalPort());
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(keyStore());
        SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
        client.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
    }

    @Override
    public void close() throws IOException {
        mServerSocket.close();
    }

    /** A key pair for the wiki hosts, made once a run with the JDK's keytool. */
    private static synchronized KeyStore keyStore() throws Exception {
        if (sKeyStore == null) {
            File file = File.createTempFile("wikiserver", ".p12");
            file.delete();
            Process keytool = new ProcessBuilder(
                    System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", file.getPath(), "-storetype", "PKCS12",
                    "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD),
                    "-alias", "wiki", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=upload.wikimedia.org",
                    "-ext", "SAN=dns:upload.wikimedia.org,dns:*.wikipedia.org")
                    .redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            sKeyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                sKeyStore.load(in, PASSWORD);
            }
            file.delete();
        }
        return sKeyStore;
    }

    private void accept() {
        while (!mServerSocket.isClosed()) {
            try {
                final Socket socket = mServerSocket.accept();
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "WikiServer connection");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                // Closed.
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] request = readHead(in).split(" ");
            if (request[0].equals("CONNECT")) {
                // The tunnel's far end is this server too: answer it as the asked host over TLS.
                String host = request[1].split(":")[0];
                s.getOutputStream().write(
                        "HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                s.getOutputStream().flush();
                SSLSocket tls = (SSLSocket) mSslContext.getSocketFactory().createSocket(s, in, true);
                tls.setUseClientMode(false);
                String[] inner = readHead(new BufferedInputStream(tls.getInputStream())).split(" ");
                // The CONNECT target, not the inner Host header, picks the folder; a real server
                // routes by SNI and Host.
                respond(tls.getOutputStream(), host, URI.create(inner[1]).getPath());
            } else {
                // Plain http is answered directly, where Wikipedia's servers redirect http to
                // https.
                URI uri = URI.create(request[1]);
                respond(s.getOutputStream(), uri.getHost(), uri.getPath());
            }
        } catch (Exception e) {
            // The client went away or sent no request; nothing to answer.
        }
    }

    /** Reads a request's head and returns its first line. */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && head.append((char) c).indexOf("\r\n\r\n") < 0) {
            // Reads up to the blank line that ends the head.
        }
        return head.toString().split("\r\n")[0];
    }

    private void respond(OutputStream out, String host, String path) throws IOException {
        File file = new File(new File(mRoot, host), path);
        String status;
        byte[] body;
        String type;
        if (file.isFile()) {
            status = "200 OK";
            body = Files.readAllBytes(file.toPath());
            type = URLConnection.guessContentTypeFromName(file.getName());
            if (type == null) {
                type = "text/html; charset=UTF-8";
            }
        } else {
            // The 404 has an empty body, while Wikipedia's error pages carry HTML.
            status = "404 Not Found";
            body = new byte[0];
            type = "text/html; charset=UTF-8";
        }
        // Each connection answers one request and then closes, with no keep-alive.
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }
}
