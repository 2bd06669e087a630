/*
 * Stand-in for the bank's SFTP server, on Apache MINA SSHD: 127.0.0.1 and a free port, one root
 * folder, password login and, when given, one authorized public key; it tells its host key as a
 * known_hosts line.
 */
package bank.sftp;

import java.io.IOException;
import java.nio.file.Path;
import java.security.PublicKey;
import java.util.List;

import org.apache.sshd.common.config.keys.AuthorizedKeyEntry;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.config.keys.PublicKeyEntryResolver;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

public class BankSftpServer implements AutoCloseable {

    private final SshServer server = SshServer.setUpDefaultServer();

    /**
     * @param authorizedKey an authorized_keys line ("ssh-rsa AAAA..."), or null for password login only
     */
    public BankSftpServer(Path root, String user, String password, String authorizedKey) throws Exception {
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password != null && password.equals(p));
        if (authorizedKey != null) {
            PublicKey key = AuthorizedKeyEntry.parseAuthorizedKeyEntry(authorizedKey)
                    .resolvePublicKey(null, PublicKeyEntryResolver.FAILING);
            server.setPublickeyAuthenticator((u, k, session) -> user.equals(u) && KeyUtils.compareKeys(key, k));
        }
        server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        server.setFileSystemFactory(new VirtualFileSystemFactory(root.toAbsolutePath()));
    }

    /**
     * Starts listening and returns the port.
     */
    public int start() throws IOException {
        server.start();
        return server.getPort();
    }

    /**
     * The known_hosts line of the server's host key ("[127.0.0.1]:port type key"), once started.
     */
    public String knownHosts() throws Exception {
        PublicKey key = server.getKeyPairProvider().loadKeys(null).iterator().next().getPublic();
        return "[127.0.0.1]:" + server.getPort() + " " + PublicKeyEntry.toString(key);
    }

    @Override
    public void close() throws IOException {
        server.stop(true);
    }
}
