/*
 * Runs OverseaBizJob end to end against a local SFTP server that serves the temporary folder root,
 * while the program's own working files go to the temporary folder work. Each test starts the
 * server with startServer and registers one or more logins through register, each login pointing
 * at its own server folder. It then writes files on the server with serverFile and runs the job
 * through runJob. Last, it checks where each file ended up: the version's MT940 backup folder, its
 * download temp folder, or still on the server. setUp points the support class at work before each
 * test, and tearDown closes the server and destroys the EBContext afterwards.
 */
package kd.ebg.aqap.proxy.oversea.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bank.sftp.BankSftpServer;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.KeyPair;

import kd.bos.context.RequestContext;
import kd.ebg.aqap.banks.demo.DemoMT940Handler;
import kd.ebg.aqap.banks.demo.DemoMetaDataCollector;
import kd.ebg.aqap.business.payment.pool.EBThreadPools;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.frame.BankVersion;
import kd.ebg.aqap.common.model.repository.UserCertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.proxy.oversea.OverseaTestSupport;
import kd.ebg.aqap.proxy.oversea.repository.OverseaDetailRepository;
import kd.ebg.aqap.proxy.oversea.utils.OverseaFileStorageUtil;
import kd.ebg.aqap.proxy.oversea.utils.OverseaSFTPUtils;
import kd.ebg.egf.common.context.EBContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OverseaBizJobTest {

    /**
     * Holds the program's working files, such as the key file that the key-login test expects
     * under cert.
     */
    @TempDir
    Path work;

    /**
     * The server's file root; a folder written here as "out" is what a login reaches as the
     * download path "/out".
     */
    @TempDir
    Path root;

    /**
     * Set by startServer and closed in tearDown.
     */
    private BankSftpServer server;

    @BeforeEach
    void setUp() {
        OverseaTestSupport.useWorkDir(work);
    }

    @AfterEach
    void tearDown() throws Exception {
        if (server != null) {
            server.close();
        }
        // runJob leaves an EBContext for the tested tenant, so it is destroyed after every test.
        EBContext.destroy();
    }

    /**
     * Starts a server for user bank with password secret, plus an authorized key when one is
     * given, on a free port. It returns the login parameters under the keys the program reads: ip,
     * exchangePort, user, password and the server's known_hosts line.
     */
    private Map<String, String> startServer(String authorizedKey) throws Exception {
        server = new BankSftpServer(root, "bank", "secret", authorizedKey);
        Map<String, String> parameters = new HashMap<>();
        parameters.put("ip", "127.0.0.1");
        parameters.put("exchangePort", String.valueOf(server.start()));
        parameters.put("ftp_user_name", "bank");
        parameters.put("ftp_password", "secret");
        // Read after start so the line carries the port actually bound.
        parameters.put("ftp_known_hosts", server.knownHosts());
        return parameters;
    }

    private Path serverFile(String folder, String name, String content) throws Exception {
        Files.createDirectories(root.resolve(folder));
        // The path is returned so a test can later check whether the server's copy still exists.
        return Files.writeString(root.resolve(folder).resolve(name), content);
    }

    private static void register(String tenant, String login, String version, boolean delete,
                                 BankMetaDataCollector collector, Map<String, String> parameters, String folder) {
        // The shared map is copied so two logins built from one map keep separate download paths:
        // L1 gets "/one" and L2 gets "/two".
        Map<String, String> own = new HashMap<>(parameters);
        own.put("ftp_download_path", "/" + folder);
        OverseaTestSupport.registerLogin(tenant, login, version, own);
        // The version carries the delete flag and DemoMT940Handler as its only handler, with the
        // collector the test chose.
        BankBundleManager.getInstance().register(new BankVersion(version, delete, List.of(DemoMT940Handler.class)), collector);
    }

    private static void runJob(String tenant, Map<String, Object> parameter) throws Exception {
        RequestContext.create(tenant);
        new OverseaBizJob().execute(RequestContext.get(), parameter);
        // The job's work may still be queued on the pools, so this waits for it before any
        // assertion reads its results.
        EBThreadPools.awaitQueued(60);
        // Leaves the tenant in EBContext for the checks that follow.
        EBContext.setContext(EBContext.builder().customID(tenant).build());
    }

    @Test
    void theJobDownloadsTheFilesHandsThemToTheHandlersAndDeletesTheServersCopies() throws Exception {
        // Uses a delete flag of true and reads the server folder "out".
        register("tjob", "LJ", "VJ", true, new DemoMetaDataCollector(), startServer(null), "out");
        // One statement for account ACCJOB dated 261201 (2026-12-01), with a single :61: credit
        // line of 5,00 and a closing balance of 1005,00.
        serverFile("out", "MT940_job.txt", OverseaTestSupport.mt940("ACCJOB", "261201",
                ":61:2612011201C5,00NTRFREF//B1\n:86:job\n", "1005,00"));
        serverFile("out", "notes.txt", "no handler takes this");

        runJob("tjob", null);

        // Exactly one detail row is expected on 2026-12-01, from the single :61: line.
        assertEquals(1, SpringContextUtil.getBean(OverseaDetailRepository.class)
                .queryDetail("tjob", LocalDate.of(2026, 12, 1), LocalDate.of(2026, 12, 1), "ACCJOB", "EUR").size());
        assertTrue(new File(OverseaFileStorageUtil.getMT940BakFilePath("VJ"), "MT940_job.txt").exists());
        // notes.txt, which no handler takes, is expected in the download temp folder rather than
        // the MT940 backup.
        assertTrue(new File(OverseaFileStorageUtil.getDownloadFileTempPath("VJ"), "notes.txt").exists());
        // With delete on, both server files are expected to be gone.
        assertEquals(0, root.resolve("out").toFile().list().length);
    }

    @Test
    void bankLoginIdNarrowsTheRunAndDeleteOffKeepsTheServersFile() throws Exception {
        Map<String, String> parameters = startServer(null);
        register("tone", "L1", "V1", false, new DemoMetaDataCollector(), parameters, "one");
        register("tone", "L2", "V2", false, new DemoMetaDataCollector(), parameters, "two");
        Path first = serverFile("one", "MT940_one.txt", OverseaTestSupport.mt940("ACC1", "261202", "", "1,00"));
        serverFile("two", "MT940_two.txt", OverseaTestSupport.mt940("ACC2", "261202", "", "2,00"));

        // bank_login_id limits the run to L2, so only V2's file is expected to be processed.
        runJob("tone", Map.of("bank_login_id", "L2"));

        assertTrue(new File(OverseaFileStorageUtil.getMT940BakFilePath("V2"), "MT940_two.txt").exists());
        assertFalse(new File(OverseaFileStorageUtil.getMT940BakFilePath("V1"), "MT940_one.txt").exists());
        // L1 was not run, so its file stays on the server.
        assertTrue(Files.exists(first));
        // L2 was run, but with delete off its server copy is kept.
        assertTrue(Files.exists(root.resolve("two").resolve("MT940_two.txt")));
    }

    @Test
    void onlyLoginsWhoseCollectorIsAnSftpTemplateDownload() throws Exception {
        Map<String, String> parameters = startServer(null);
        register("tind", "LN", "VN", true, new BankMetaDataCollector() { }, parameters, "none");
        // An anonymous subclass is used, so the run must accept subclasses of
        // DemoMetaDataCollector and not only that exact class.
        register("tind", "LS", "VS", true, new DemoMetaDataCollector() { }, parameters, "sub");
        Path kept = serverFile("none", "MT940_none.txt", OverseaTestSupport.mt940("ACCN", "261203", "", "1,00"));
        serverFile("sub", "MT940_sub.txt", OverseaTestSupport.mt940("ACCS", "261203", "", "1,00"));

        runJob("tind", null);

        // The login with a plain BankMetaDataCollector is skipped: its file neither leaves the
        // server nor reaches VN's temp folder.
        assertTrue(Files.exists(kept));
        assertFalse(new File(OverseaFileStorageUtil.getDownloadFileTempPath("VN"), "MT940_none.txt").exists());
        assertTrue(new File(OverseaFileStorageUtil.getMT940BakFilePath("VS"), "MT940_sub.txt").exists());
        assertFalse(Files.exists(root.resolve("sub").resolve("MT940_sub.txt")));
    }

    @Test
    void aServerAnsweringWithAnotherThanTheRegisteredHostKeyIsRefused() throws Exception {
        Map<String, String> parameters = startServer(null);
        try (BankSftpServer impostor = new BankSftpServer(root, "bank", "secret", null)) {
            int port = impostor.start();
            String registered = parameters.get("ftp_known_hosts");
            parameters.put("ftp_known_hosts", "[127.0.0.1]:" + port + registered.substring(registered.indexOf(' ')));
            OverseaTestSupport.registerLogin("thost", "LH", "VH", parameters);
            OverseaTestSupport.context("thost", "VH", "LH");

            // startConnect is passed no known_hosts text; the rewritten line reaches it only
            // through the login registered and the context set above.
            assertThrows(JSchException.class, () -> OverseaSFTPUtils.getInstance()
                    .startConnect("127.0.0.1", port, "bank", "secret", null, null));
        }
    }

    @Test
    void keyLoginWritesTheStoredKeyUnderCertAndDownloads() throws Exception {
        // Generates a 2048-bit RSA pair; the public key line is written with the comment
        // "customer".
        KeyPair pair = KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048);
        ByteArrayOutputStream privateKey = new ByteArrayOutputStream();
        ByteArrayOutputStream publicKey = new ByteArrayOutputStream();
        pair.writePrivateKey(privateKey);
        pair.writePublicKey(publicKey, "customer");
        // trim gives the server a bare authorized_keys line, and the server then accepts this key
        // for user bank.
        Map<String, String> parameters = startServer(publicKey.toString().trim());
        // Without a password only the key login can succeed; ftp_cert_path names the key file
        // "sftp_key".
        parameters.remove("ftp_password");
        parameters.put("ftp_cert_path", "sftp_key");
        register("tkey", "LK", "VK", true, new DemoMetaDataCollector(), parameters, "key");
        // The private key is stored for field ftp_cert_path, login LK and tenant tkey; the job is
        // expected to write it to work/cert/tkey/sftp_key.
        SpringContextUtil.getBean(UserCertRepository.class).saveCert("ftp_cert_path", "LK", "tkey", privateKey.toString());
        serverFile("key", "MT940_key.txt", OverseaTestSupport.mt940("ACCK", "261204", "", "1,00"));

        runJob("tkey", null);

        assertTrue(work.resolve("cert").resolve("tkey").resolve("sftp_key").toFile().exists());
        assertTrue(new File(OverseaFileStorageUtil.getMT940BakFilePath("VK"), "MT940_key.txt").exists());
    }
}
