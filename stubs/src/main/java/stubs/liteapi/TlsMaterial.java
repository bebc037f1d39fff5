/*
 * Part of the lite API replacement (stands in for the lite API server's TLS set-up and the key
 * material its VPN configs hand out). Makes, with the JDK's keytool, a self-signed certificate for
 * 127.0.0.1/localhost that the HTTPS server presents, a trust store holding it (the JVM running
 * the app trusts the server through -Djavax.net.ssl.trustStore), the same certificate as PEM (for
 * curl --cacert) and a client key pair whose PEMs go into the openvpn/ikev2/wise2 configs.
 */
package stubs.liteapi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * make runs keytool only for a server.p12 or client.p12 that is missing, so a reused dir keeps the
 * same certificate across restarts. It then builds a TLS context from the server key alone, with
 * the default trust managers. In the trust store it replaces only the TRUST_ALIAS entry and
 * rewrites the file, writes the certificate as PEM, and returns the client certificate and key as
 * PEM strings. Every store is opened and written with the single PASSWORD, and a nonzero keytool
 * exit becomes an IOException carrying its output.
 */
final class TlsMaterial {

    static final String PASSWORD = "changeit";
    /** Alias of the server's certificate in the trust store; other entries of a shared store stay. */
    static final String TRUST_ALIAS = "lite-api";

    final SSLContext sslContext;
    final File trustStore;
    final File caPemFile;
    final String caPem;
    final String clientCertPem;
    final String clientKeyPem;

    private TlsMaterial(SSLContext sslContext, File trustStore, File caPemFile, String caPem,
                        String clientCertPem, String clientKeyPem) {
        this.sslContext = sslContext;
        this.trustStore = trustStore;
        this.caPemFile = caPemFile;
        this.caPem = caPem;
        this.clientCertPem = clientCertPem;
        this.clientKeyPem = clientKeyPem;
    }

    /**
     * Key stores already in dir are reused; missing ones are made. The server certificate is put
     * into trustStore under TRUST_ALIAS (a store already there is loaded and keeps its entries).
     */
    static TlsMaterial make(File dir, File trustStore) throws Exception {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File serverStore = new File(dir, "server.p12");
        File clientStore = new File(dir, "client.p12");
        if (!serverStore.isFile()) {
            genKeyPair(serverStore, "server", "CN=127.0.0.1, OU=lite API replacement",
                    "SAN=ip:127.0.0.1,dns:localhost");
        }
        if (!clientStore.isFile()) {
            genKeyPair(clientStore, "client", "CN=lite-vpn-client, OU=lite API replacement", null);
        }

        KeyStore server = load(serverStore);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(server, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);

        Certificate serverCert = server.getCertificate("server");
        KeyStore trust = trustStore.isFile() ? load(trustStore) : emptyStore();
        trust.setCertificateEntry(TRUST_ALIAS, serverCert);
        File parent = trustStore.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trust.store(out, PASSWORD.toCharArray());
        }

        String caPem = pem("CERTIFICATE", serverCert.getEncoded());
        File caPemFile = new File(dir, "lite-api-ca.pem");
        Files.write(caPemFile.toPath(), caPem.getBytes(StandardCharsets.US_ASCII));

        KeyStore client = load(clientStore);
        Key clientKey = client.getKey("client", PASSWORD.toCharArray());
        return new TlsMaterial(context, trustStore, caPemFile, caPem,
                pem("CERTIFICATE", client.getCertificate("client").getEncoded()),
                pem("PRIVATE KEY", clientKey.getEncoded()));
    }

    static String pem(String type, byte[] der) {
        return "-----BEGIN " + type + "-----\n"
                + Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(der)
                + "\n-----END " + type + "-----\n";
    }

    private static void genKeyPair(File store, String alias, String dname, String ext) throws Exception {
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        List<String> cmd = new ArrayList<>(List.of(keytool, "-genkeypair", "-alias", alias,
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", dname,
                "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", PASSWORD, "-keypass", PASSWORD));
        if (ext != null) {
            cmd.add("-ext");
            cmd.add(ext);
        }
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
    }

    private static KeyStore load(File file) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        return ks;
    }

    private static KeyStore emptyStore() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        return ks;
    }
}
