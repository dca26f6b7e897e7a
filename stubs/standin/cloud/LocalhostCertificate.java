// Stand-in for an outside cloud resource service, for tests and local runs; it is not the real service.
package standin.cloud;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A certificate for localhost and 127.0.0.1, made with the JDK's keytool when the stand-in starts:
 * a key store for the server and a trust store holding only that certificate, for the JVM that
 * connects (javax.net.ssl.trustStore).
 */
final class LocalhostCertificate {
    static final String PASSWORD = "standin";
    private static final String ALIAS = "localhost";

    private final Path keyStore;
    private final Path trustStore;

    private LocalhostCertificate(Path keyStore, Path trustStore) {
        this.keyStore = keyStore;
        this.trustStore = trustStore;
    }

    /** Makes a new key pair in {@code directory} and writes its certificate into {@code trustStore}. */
    static LocalhostCertificate create(Path directory, Path trustStore) throws IOException {
        Files.createDirectories(directory);
        Path keyStore = directory.resolve("localhost-key.p12");
        Path certificate = directory.resolve("localhost.pem");
        Files.deleteIfExists(keyStore);
        Files.deleteIfExists(certificate);
        Files.deleteIfExists(trustStore);
        if (trustStore.toAbsolutePath().getParent() != null) {
            Files.createDirectories(trustStore.toAbsolutePath().getParent());
        }
        keytool("-genkeypair", "-alias", ALIAS, "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "30",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-keystore", keyStore.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-rfc", "-alias", ALIAS, "-file", certificate.toString(),
                "-keystore", keyStore.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD);
        keytool("-importcert", "-noprompt", "-alias", "customsoul-cloud-standin", "-file", certificate.toString(),
                "-keystore", trustStore.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD);
        return new LocalhostCertificate(keyStore, trustStore);
    }

    Path trustStore() {
        return trustStore;
    }

    /** The server side of TLS: this certificate and its key. */
    SSLContext serverContext() throws IOException {
        try (InputStream input = Files.newInputStream(keyStore)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(input, PASSWORD.toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (IOException exception) {
            throw exception;
        } catch (Exception exception) {
            throw new IOException("Could not load the stand-in's key store", exception);
        }
    }

    private static void keytool(String... arguments) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(List.of(arguments));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool " + arguments[0] + " failed: " + output.strip());
            }
        } catch (InterruptedException interrupted) {
            process.destroy();
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while running keytool", interrupted);
        }
    }
}
