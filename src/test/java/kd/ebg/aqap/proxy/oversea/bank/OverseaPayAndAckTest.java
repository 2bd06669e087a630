/*
 * Runs the demo payment and acknowledgement handlers against an in-process SFTP server rooted in a
 * temp folder, using the PGP key files under example/keys. The test plays the bank: it reads what
 * was uploaded and decrypts it with the bank's secret key. It also writes ack and MT940 files
 * encrypted for the customer and signed by the bank. Before each test, user.dir moves to a fresh
 * temp folder and a new server is built, which login starts. After each test, the server is closed
 * and the thread's context is destroyed.
 */
package kd.ebg.aqap.proxy.oversea.bank;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bank.sftp.BankSftpServer;

import kd.ebg.aqap.banks.demo.DemoACKHandler;
import kd.ebg.aqap.banks.demo.DemoMT940Handler;
import kd.ebg.aqap.banks.demo.DemoPayImpl;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.entity.biz.status.UpdateOpState;
import kd.ebg.aqap.common.model.BankFile;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.BankFileRepository;
import kd.ebg.aqap.common.model.repository.PaymentInfoRepository;
import kd.ebg.aqap.common.model.repository.UserCertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.proxy.oversea.OverseaTestSupport;
import kd.ebg.aqap.proxy.oversea.repository.OverseaDetailRepository;
import kd.ebg.aqap.proxy.oversea.utils.OverseaFileStorageUtil;
import kd.ebg.aqap.proxy.oversea.utils.PgpHelper;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.model.bank.BankAcnt;

import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentVerifierBuilderProvider;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OverseaPayAndAckTest {

    /**
     * Four key files are read from here. The customer's secret key and the bank's public key are
     * given to the login, while the bank's secret key and the customer's public key serve the
     * test's own part as bank.
     */
    private static final Path KEYS = Paths.get("example", "keys").toAbsolutePath();

    @TempDir
    Path work;

    /**
     * Root of the SFTP server, kept separate from the work folder that user.dir points to.
     */
    @TempDir
    Path root;

    private BankSftpServer server;

    /**
     * Looked up when the test instance is built, which is before setUp runs.
     */
    private final PaymentInfoRepository payments = SpringContextUtil.getBean(PaymentInfoRepository.class);

    @BeforeEach
    void setUp() throws Exception {
        OverseaTestSupport.useWorkDir(work);
        // The server root gets an in folder so that uploads to /in succeed. The failed-upload test
        // points at /missing, which is never created.
        Files.createDirectories(root.resolve("in"));
        server = new BankSftpServer(root, "bank", "secret", null);
    }

    @AfterEach
    void tearDown() throws Exception {
        server.close();
        EBContext.destroy();
    }

    private static String key(String name) throws Exception {
        return Files.readString(KEYS.resolve(name));
    }

    /**
     * Registers the login with its parameters and PGP keys, and sets its context.
     */
    private EBContext login(String tenant, boolean pgp, String uploadPath, String passphrase) throws Exception {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("ip", "127.0.0.1");
        // Starting the server yields the port it listens on, which becomes the login's
        // exchangePort.
        parameters.put("exchangePort", String.valueOf(server.start()));
        parameters.put("ftp_known_hosts", server.knownHosts());
        parameters.put("ftp_user_name", "bank");
        parameters.put("ftp_password", "secret");
        parameters.put("ftp_upload_path", uploadPath);
        parameters.put("is_need_pgp", String.valueOf(pgp));
        // Passphrase for the customer's secret key; passing a wrong one here is how the last test
        // makes decryption fail.
        parameters.put("custom_pgp_private_key_ciper", passphrase);
        OverseaTestSupport.registerLogin(tenant, "LP", "VP", parameters);
        UserCertRepository certs = SpringContextUtil.getBean(UserCertRepository.class);
        // Both keys are saved as certificates of login LP for this tenant, whether or not pgp is
        // on.
        certs.saveCert("custom_pgp_private_key", "LP", tenant, key("customer-secret.asc"));
        certs.saveCert("bank_pgp_public_key", "LP", tenant, key("bank-public.asc"));
        EBContext context = OverseaTestSupport.context(tenant, "VP", "LP");
        // The context's bank account is ACCPAY, the same payer account that every payment built
        // below carries.
        context.setBankAcnt(new BankAcnt(tenant, "ACCPAY"));
        return context;
    }

    /**
     * A payment whose detail sequence id equals its id, paid from ACCPAY for 120.50 EUR. The batch
     * id names the uploaded file; for example, batch B1 is sent as PAY_B1.txt.
     */
    private static PaymentInfo payment(String id, String batch) {
        PaymentInfo payment = new PaymentInfo();
        payment.setId(id);
        payment.setBankDetailSeqID(id);
        payment.setBankBatchSeqID(batch);
        payment.setAccNo("ACCPAY");
        payment.setIncomeAccNo("DE89370400440532013000");
        payment.setIncomeAccName("Supplier GmbH");
        payment.setAmount(new BigDecimal("120.50"));
        payment.setCurrency("EUR");
        payment.setExplanation("invoice " + id);
        return payment;
    }

    /**
     * The bank's part: a file encrypted for the customer and signed by the bank.
     */
    private static void encryptForCustomer(String content, File file) throws Exception {
        // The customer's public key encrypts the content, and the bank's secret key, unlocked with
        // bank-pass, signs it, so only the login's own secret key can read the file.
        PgpHelper pgp = PgpHelper.getInstance();
        try (var out = Files.newOutputStream(file.toPath())) {
            pgp.encryptAndSign(out, new java.io.ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)),
                    pgp.readPublicKey(Files.newInputStream(KEYS.resolve("customer-public.asc"))),
                    pgp.findSecretKey(pgp.readSecretKey(Files.newInputStream(KEYS.resolve("bank-secret.asc"))),
                            "bank-pass".toCharArray()));
        }
    }

    @Test
    void aBatchSentPlainIsStoredUploadedAndSubmitted() throws Exception {
        login("tpay", false, "/in", "customer-pass");
        List<PaymentInfo> batch = List.of(payment("P1", "B1"), payment("P2", "B1"));

        List<PaymentInfo> result = new DemoPayImpl().doBiz(new BankPayRequest(batch)).getPaymentInfos();

        // Batch B1 is uploaded as PAY_B1.txt with one line per payment. The fields are separated
        // by semicolons, in the order id, payer account, payee account, payee name, amount,
        // currency and explanation.
        String sent = Files.readString(root.resolve("in").resolve("PAY_B1.txt"));
        assertEquals(2, sent.lines().count());
        assertTrue(sent.startsWith("P1;ACCPAY;DE89370400440532013000;Supplier GmbH;120.50;EUR;invoice P1"));
        // Every payment of the batch comes back SUBMITED once the upload succeeds.
        assertTrue(result.stream().allMatch(p -> p.getStatus() == PaymentState.SUBMITED.getId()));
        // The sent file is also stored as a BankFile of type PAY, with the payer account and the
        // exact text that was uploaded.
        BankFile stored = SpringContextUtil.getBean(BankFileRepository.class).findAll().stream()
                .filter(f -> "PAY_B1.txt".equals(f.getFileName())).findFirst().orElseThrow();
        assertEquals("PAY", stored.getFileType());
        assertEquals("ACCPAY", stored.getAccNo());
        assertEquals(sent, stored.getFileContent());
    }

    @Test
    void aBatchSentWithPgpIsEncryptedForTheBankAndSignedByTheCustomer() throws Exception {
        login("tpgp", true, "/in", "customer-pass");

        new DemoPayImpl().doBiz(new BankPayRequest(List.of(payment("P3", "B2"))));

        PgpHelper pgp = PgpHelper.getInstance();
        // The uploaded file is unwrapped in the layers it was built in. The outer layer is an
        // encrypted data list, opened with the bank's secret key. Inside is compressed data
        // holding a one-pass signature list, the literal content and the signature list, in that
        // order. The signature is checked against the customer's public key.
        BcPGPObjectFactory factory = new BcPGPObjectFactory(
                PGPUtil.getDecoderStream(Files.newInputStream(root.resolve("in").resolve("PAY_B2.txt"))));
        PGPPublicKeyEncryptedData data = (PGPPublicKeyEncryptedData) ((PGPEncryptedDataList) factory.nextObject()).get(0);
        var bankKey = pgp.findSecretKey(pgp.readSecretKey(Files.newInputStream(KEYS.resolve("bank-secret.asc"))),
                "bank-pass".toCharArray()).getKey();
        InputStream clear = data.getDataStream(new BcPublicKeyDataDecryptorFactory(bankKey));
        BcPGPObjectFactory inner = new BcPGPObjectFactory(
                ((PGPCompressedData) new BcPGPObjectFactory(clear).nextObject()).getDataStream());
        PGPOnePassSignature signature = ((PGPOnePassSignatureList) inner.nextObject()).get(0);
        byte[] content = ((PGPLiteralData) inner.nextObject()).getInputStream().readAllBytes();
        signature.init(new BcPGPContentVerifierBuilderProvider(),
                pgp.readPublicKey(Files.newInputStream(KEYS.resolve("customer-public.asc"))).getKey());
        signature.update(content);
        assertTrue(signature.verify(((PGPSignatureList) inner.nextObject()).get(0)));
        assertTrue(new String(content, StandardCharsets.UTF_8).startsWith("P3;ACCPAY;"));
        // The plain file made before encryption is kept as origin_PAY_B2.txt in the ignore folder
        // with _bak appended. It is no longer in the ignore folder itself.
        String ignore = OverseaFileStorageUtil.getOverseaIgnoreFilePath("VP");
        assertTrue(new File(ignore + "_bak", "origin_PAY_B2.txt").exists());
        assertFalse(new File(ignore, "origin_PAY_B2.txt").exists());
    }

    @Test
    void aFailedUploadMarksThePaymentsUnknown() throws Exception {
        // The upload path /missing does not exist on the server, so the upload fails and the
        // payment's state is UNKNOWN rather than failed.
        login("tfail", false, "/missing", "customer-pass");

        List<PaymentInfo> result = new DemoPayImpl().doBiz(new BankPayRequest(List.of(payment("P4", "B3"))))
                .getPaymentInfos();

        assertEquals(PaymentState.UNKNOWN.getId(), result.get(0).getStatus());
    }

    @Test
    void anAckFileSetsASuccessAndARejection() throws Exception {
        EBContext context = login("tack", false, "/in", "customer-pass");
        payments.save(payment("A1", "BA"));
        payments.save(payment("A2", "BA"));
        // A1 is accepted (ACSC), A2 is rejected (RJCT) with reason closed, and NONE matches no
        // saved payment. The run must still complete and update the two payments that exist.
        OverseaTestSupport.write(OverseaFileStorageUtil.getXmlAckFilePath("VP"), "ACK_1.xml",
                "<PaymentAck><Payment><PaymentId>A1</PaymentId><Status>ACSC</Status></Payment>"
                        + "<Payment><PaymentId>A2</PaymentId><Status>RJCT</Status><Reason>closed</Reason></Payment>"
                        + "<Payment><PaymentId>NONE</PaymentId><Status>ACSC</Status></Payment></PaymentAck>");

        DemoACKHandler handler = new DemoACKHandler();
        handler.initContext(context);
        handler.run();

        PaymentInfo success = payments.findByBankDetailSeqID("A1");
        assertEquals(PaymentState.SUCCESS.getId(), success.getStatus());
        // Besides SUCCESS, the accepted payment gets the update operation DETAIL_SYNC_PAY_SUCCESS;
        // the rejection's Reason text becomes the bank message.
        assertEquals(UpdateOpState.DETAIL_SYNC_PAY_SUCCESS.getId(), success.getUpdateOperation());
        PaymentInfo rejected = payments.findByBankDetailSeqID("A2");
        assertEquals(PaymentState.FAIL.getId(), rejected.getStatus());
        assertEquals("closed", rejected.getBankMsg());
        // The context is set as current again before the backup path is read, as after the other
        // handler runs.
        EBContext.setContext(context);
        assertTrue(new File(OverseaFileStorageUtil.getXmlAckBakFilePath("VP"), "ACK_1.xml").exists());
    }

    @Test
    void anAckFileThatFailsToProcessStaysForTheNextRunAndTheNextFileIsStillProcessed() throws Exception {
        EBContext context = login("tbad", false, "/in", "customer-pass");
        payments.save(payment("A4", "BC"));
        String folder = OverseaFileStorageUtil.getXmlAckFilePath("VP");
        // A truncated XML file, dated a minute before the good one. The test expects it left where
        // it was, while the good file is still processed and backed up.
        File bad = OverseaTestSupport.write(folder, "ACK_bad.xml", "<PaymentAck><Payment>").toFile();
        bad.setLastModified(System.currentTimeMillis() - 60_000);
        OverseaTestSupport.write(folder, "ACK_good.xml",
                "<PaymentAck><Payment><PaymentId>A4</PaymentId><Status>ACSC</Status></Payment></PaymentAck>");

        DemoACKHandler handler = new DemoACKHandler();
        handler.initContext(context);
        handler.run();

        assertEquals(PaymentState.SUCCESS.getId(), payments.findByBankDetailSeqID("A4").getStatus());
        assertTrue(bad.exists());
        EBContext.setContext(context);
        assertTrue(new File(OverseaFileStorageUtil.getXmlAckBakFilePath("VP"), "ACK_good.xml").exists());
    }

    @Test
    void pgpEncryptedAckAndMt940FilesAreDecryptedStoredAndProcessed() throws Exception {
        EBContext context = login("tin", true, "/in", "customer-pass");
        payments.save(payment("A3", "BB"));
        // Both inbound files arrive encrypted with the .pgp ending. The MT940 message has one
        // credit of 7,00 on 261205 and a closing balance of 1007,00.
        encryptForCustomer("<PaymentAck><Payment><PaymentId>A3</PaymentId><Status>ACSC</Status></Payment></PaymentAck>",
                new File(OverseaFileStorageUtil.getXmlAckFilePath("VP"), "ACK_2.pgp"));
        encryptForCustomer(OverseaTestSupport.mt940("ACCPGP", "261205", ":61:2612051205C7,00NTRFREF//B1\n", "1007,00"),
                new File(OverseaFileStorageUtil.getMT940FilePath("VP"), "MT940_2.pgp"));

        // The ack handler runs before the MT940 handler on the same context, and each reads its
        // own folder.
        DemoACKHandler ack = new DemoACKHandler();
        ack.initContext(context);
        ack.run();
        DemoMT940Handler mt940 = new DemoMT940Handler();
        mt940.initContext(context);
        mt940.run();

        assertEquals(PaymentState.SUCCESS.getId(), payments.findByBankDetailSeqID("A3").getStatus());
        assertEquals(1, SpringContextUtil.getBean(OverseaDetailRepository.class)
                .queryDetail("tin", LocalDate.of(2026, 12, 5), LocalDate.of(2026, 12, 5), "ACCPGP", "EUR").size());
        EBContext.setContext(context);
        // The decrypted MT940 is kept under the original-file folder with .pgp replaced by .txt.
        // The decrypted ack is stored as a BankFile named decryption_ACK_2.txt.
        assertTrue(new File(OverseaFileStorageUtil.getOriginalFilePath("VP"), "MT940_2.txt").exists());
        assertTrue(SpringContextUtil.getBean(BankFileRepository.class).findAll().stream()
                .anyMatch(f -> "decryption_ACK_2.txt".equals(f.getFileName())));
    }

    @Test
    void aWrongPassphraseLeavesTheFileInPlaceForTheNextRun() throws Exception {
        // The passphrase does not unlock the customer's secret key, so the file cannot be
        // decrypted and must still be in the ack folder after the run.
        EBContext context = login("twrong", true, "/in", "not-the-passphrase");
        File file = new File(OverseaFileStorageUtil.getXmlAckFilePath("VP"), "ACK_3.pgp");
        encryptForCustomer("<PaymentAck/>", file);

        DemoACKHandler handler = new DemoACKHandler();
        handler.initContext(context);
        handler.run();

        assertTrue(file.exists());
    }
}
