/*
 * Runs the demo end to end in one process. It places the sample files, PGP-encrypted when enabled,
 * under a local SFTP root and starts the server. It then registers bank versions, logins,
 * certificates, accounts and payments and runs OverseaBizJob for the tenant. After the job's
 * queued work it prints the stored rows, queries a balance and sends one payment, showing the file
 * the server received.
 */
package kd.ebg.aqap.banks.demo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import bank.sftp.BankSftpServer;

import kd.bos.context.RequestContext;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.pool.EBThreadPools;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.frame.BankVersion;
import kd.ebg.aqap.common.framework.services.DetailInfoService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.PaymentInfoRepository;
import kd.ebg.aqap.common.model.repository.UserCertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.proxy.oversea.entity.OverseaBalance;
import kd.ebg.aqap.proxy.oversea.job.OverseaBizJob;
import kd.ebg.aqap.proxy.oversea.repository.OverseaBalanceRepository;
import kd.ebg.aqap.proxy.oversea.repository.OverseaDetailRepository;
import kd.ebg.aqap.proxy.oversea.utils.PgpHelper;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.repository.bank.login.BankLoginRepository;
import kd.sdk.ebg.trd.proxy.pgp.SDKPrivateKey;
import kd.sdk.ebg.trd.proxy.pgp.SDKPublicKey;

/**
 * Plays the platform's and the bank's part: serves the sample bank files over the SFTP stand-in,
 * registers the tenant, bank logins, accounts and payments, runs the scheduled job, prints what it
 * stored, answers a balance query and sends one payment batch.
 * Argument: the settings file, example/bank.properties by default.
 */
public class OverseaExample {

    /**
     * The tenant id shared by logins, accounts, payments, contexts and every query; all of them
     * must use the same value for the stored rows to be found.
     */
    private static final String TENANT = "demo";
    /**
     * Payer of every payment built by payment(), account of the balance-query context, and the
     * account whose MT940/MT942 details are printed.
     */
    private static final String SWIFT_ACCOUNT = "DE44500105175407324931";
    private static final String CAMT_ACCOUNT = "GB33BUKB20201555555555";

    public static void main(String[] args) throws Exception {
        // The default is set only when none was given, so a -D option on the command line wins.
        if (System.getProperty("org.slf4j.simpleLogger.defaultLogLevel") == null) {
            System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "warn");
        }
        Properties settings = new Properties();
        try (InputStream in = Files.newInputStream(Paths.get(args.length > 0 ? args[0] : "example/bank.properties"))) {
            settings.load(in);
        }
        // A missing value, or any value other than "true", turns PGP off both for serving the
        // files and for storing certificates.
        boolean pgp = Boolean.parseBoolean(settings.getProperty("is_need_pgp"));
        Path work = Files.createTempDirectory("oversea-example");
        // Readers of the user.dir property now see the temporary work folder instead of the launch
        // directory.
        System.setProperty("user.dir", work.toString());
        Path root = work.resolve("bank-sftp");
        serveSampleFiles(settings, pgp, root);

        // Leaving the try block closes the server; the work folder is kept and its path printed
        // afterwards.
        try (BankSftpServer server = new BankSftpServer(root, settings.getProperty("ftp_user_name"),
                settings.getProperty("ftp_password"), null)) {
            // start returns the listening port. Like ftp_known_hosts, its key has no dot, so
            // registerPlatform copies it into each login's parameters, and it must therefore be
            // set first.
            settings.setProperty("exchangePort", String.valueOf(server.start()));
            settings.setProperty("ftp_known_hosts", server.knownHosts());
            registerPlatform(settings, pgp);

            RequestContext.create(TENANT);
            // The job runs for the tenant set in the request context, with an empty parameter map.
            new OverseaBizJob().execute(RequestContext.get(), new HashMap<>());
            // Called before printing so the stored rows are read after the work the job queued,
            // with 120 passed as the limit.
            EBThreadPools.awaitQueued(120);
            printStored();

            EBContext context = context("swift-login", "DEMO_SWIFT");
            // Only the first returned balance is printed; the request asks for EUR on the account
            // that context() attaches.
            BalanceInfo balance = new DemoBalanceImpl()
                    .doBiz(new BankBalanceRequest(context.getBankAcnt(), "EUR")).getBalances().get(0);
            System.out.println("Balance query " + SWIFT_ACCOUNT + ": " + balance.getCurrentBalance() + " "
                    + balance.getBankCurrency() + " at " + balance.getBalanceDateTime()
                    + ", last day " + balance.getLastDayAvlBalance());

            // Unlike the three payments saved in registerPlatform, this one exists only in memory
            // and goes out in its own batch.
            PaymentInfo payment = payment("PAY-0004", "BATCH-0001", "FR7630006000011234567890189", "Paris Office", "980.00");
            List<PaymentInfo> sent = new DemoPayImpl().doBiz(new BankPayRequest(List.of(payment))).getPaymentInfos();
            System.out.println("Payment " + sent.get(0).getId() + ": " + state(sent.get(0)));
            System.out.println("The bank received in/PAY_BATCH-0001.txt:");
            // The name follows DemoPayImpl.getPayFileName, and the in folder is the one
            // serveSampleFiles created.
            System.out.println(Files.readString(root.resolve("in").resolve("PAY_BATCH-0001.txt")));
        }
        System.out.println("Work folder: " + work);
    }

    /**
     * The bank's part: the sample files in the download folders, encrypted for the customer when
     * PGP is on.
     */
    private static void serveSampleFiles(Properties settings, boolean pgp, Path root) throws IOException {
        Files.createDirectories(root.resolve("in"));
        PgpHelper helper = PgpHelper.getInstance();
        SDKPublicKey customerKey = null;
        SDKPrivateKey bankKey = null;
        // Files are encrypted to the customer's public key and signed with the bank's secret key,
        // which is unlocked with the passphrase from the settings.
        if (pgp) {
            customerKey = helper.readPublicKey(new ByteArrayInputStream(
                    Files.readAllBytes(Paths.get(settings.getProperty("bank.customer_pgp_public_key")))));
            bankKey = helper.findSecretKey(helper.readSecretKey(new ByteArrayInputStream(
                            Files.readAllBytes(Paths.get(settings.getProperty("bank.pgp_private_key"))))),
                    settings.getProperty("bank.pgp_private_key_ciper").toCharArray());
        }
        for (String login : new String[]{"swift", "camt"}) {
            // The first character of the configured download path is dropped so the folder lands
            // under root; Path.resolve returns an absolute argument unchanged.
            Path folder = root.resolve(settings.getProperty(login + ".ftp_download_path").substring(1));
            Files.createDirectories(folder);
            // Samples are read from example/data/swift or example/data/camt, in whatever order the
            // directory stream yields them.
            try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get("example", "data", login))) {
                for (Path file : files) {
                    String name = file.getFileName().toString();
                    if (!pgp) {
                        Files.copy(file, folder.resolve(name));
                        continue;
                    }
                    // The last extension is replaced by .pgp, so "a.xml" becomes "a.pgp"; a name
                    // without a dot makes substring throw.
                    try (OutputStream out = Files.newOutputStream(folder.resolve(name.substring(0, name.lastIndexOf('.')) + ".pgp"))) {
                        helper.encryptAndSign(out, new ByteArrayInputStream(Files.readAllBytes(file)), customerKey, bankKey);
                    }
                }
            }
        }
    }

    /**
     * The platform's part: bank plug-ins, logins with their parameters and certificates, accounts,
     * payments and the codeless configuration.
     */
    private static void registerPlatform(Properties settings, boolean pgp) throws IOException {
        BankBundleManager bundles = BankBundleManager.getInstance();
        // DEMO_SWIFT gets the MT940, MT942 and ACK handlers and DEMO_CAMT only the camt.053 one;
        // both use the SFTP metadata.
        bundles.register(new BankVersion("DEMO_SWIFT", true,
                List.of(DemoMT940Handler.class, DemoMT942Handler.class, DemoACKHandler.class)), new DemoMetaDataCollector());
        bundles.register(new BankVersion("DEMO_CAMT", true, List.of(DemoCAMTHandler.class)), new DemoMetaDataCollector());
        DemoCAMTHandler.registerCodeLess("DEMO_CAMT");
        for (String login : new String[]{"swift", "camt"}) {
            Map<String, String> parameters = new HashMap<>();
            // Every undotted setting becomes a login parameter, while dotted ones stay out. The
            // login's own download path is then put under the undotted key, so
            // swift.ftp_download_path becomes ftp_download_path for swift-login.
            settings.stringPropertyNames().stream().filter(name -> !name.contains("."))
                    .forEach(name -> parameters.put(name, settings.getProperty(name)));
            parameters.put("ftp_download_path", settings.getProperty(login + ".ftp_download_path"));
            String loginId = login + "-login";
            SpringContextUtil.getBean(BankLoginRepository.class)
                    .save(new BankLogin(loginId, TENANT, "DEMO_" + login.toUpperCase(), parameters));
            if (pgp) {
                UserCertRepository certs = SpringContextUtil.getBean(UserCertRepository.class);
                for (String cert : new String[]{"custom_pgp_private_key", "bank_pgp_public_key"}) {
                    // Each certificate name is also the settings key of its key file, whose text
                    // is stored for this login and tenant.
                    certs.saveCert(cert, loginId, TENANT, Files.readString(Paths.get(settings.getProperty(cert))));
                }
            }
        }
        BankAcntService.getInstance().register(new BankAcnt(TENANT, SWIFT_ACCOUNT));
        BankAcntService.getInstance().register(new BankAcnt(TENANT, CAMT_ACCOUNT));
        PaymentInfoRepository payments = SpringContextUtil.getBean(PaymentInfoRepository.class);
        // Saved with bank detail ids PAY-0001 to PAY-0003 in batch BATCH-0000; printStored later
        // reads their states by the same ids.
        payments.save(payment("PAY-0001", "BATCH-0000", "DE89370400440532013000", "Supplier GmbH", "1200.00"));
        payments.save(payment("PAY-0002", "BATCH-0000", "DE02120300000000202051", "Logistics AG", "75.00"));
        payments.save(payment("PAY-0003", "BATCH-0000", "GB29NWBK60161331926819", "Office Rent Ltd", "350.00"));
    }

    private static void printStored() {
        EBContext.setContext(EBContext.builder().customID(TENANT).build());
        LocalDate from = LocalDate.of(2026, 12, 1);
        LocalDate to = LocalDate.of(2026, 12, 31);
        System.out.println("Stored details of " + SWIFT_ACCOUNT + " (MT940, MT942):");
        // Line breaks in an explanation are turned into spaces so that each detail prints on one
        // line.
        SpringContextUtil.getBean(OverseaDetailRepository.class).queryDetail(TENANT, from, to, SWIFT_ACCOUNT, "EUR")
                .forEach(d -> System.out.println("  " + d.getTxDate() + " " + d.getCordFlag() + " " + d.getTxAmt() + " "
                        + d.getCurrency() + " " + d.getExplanation().replace('\n', ' ') + " [" + d.getDetailFileName() + "]"));
        System.out.println("Stored details of " + CAMT_ACCOUNT + " (camt.053):");
        // camt.053 details are read through DetailInfoService rather than the MT detail
        // repository; kdFlag, mapped from EndToEndId, is printed only when present.
        DetailInfoService.getInstance().query(TENANT, CAMT_ACCOUNT).forEach(d -> System.out.println("  "
                + d.getTransDate() + " debit " + d.getDebitAmount() + " credit " + d.getCreditAmount() + " " + d.getCurrency()
                + (d.getKdFlag() == null ? "" : " ref " + d.getKdFlag())));
        OverseaBalanceRepository balances = SpringContextUtil.getBean(OverseaBalanceRepository.class);
        // Each account is paired with the currency its latest balance is looked up in.
        for (String[] account : new String[][]{{SWIFT_ACCOUNT, "EUR"}, {CAMT_ACCOUNT, "GBP"}}) {
            OverseaBalance balance = balances.getLastestBalance(account[0], TENANT, account[1]);
            System.out.println("Stored balance of " + account[0] + ": " + balance.getCurrentBalance() + " "
                    + balance.getCurrency() + " at " + balance.getBalanceDate() + " from " + balance.getUpdateSource());
        }
        PaymentInfoRepository payments = SpringContextUtil.getBean(PaymentInfoRepository.class);
        for (String id : new String[]{"PAY-0001", "PAY-0002", "PAY-0003"}) {
            System.out.println("Payment " + id + ": " + state(payments.findByBankDetailSeqID(id)));
        }
    }

    private static EBContext context(String loginId, String version) {
        EBContext context = EBContext.builder().customID(TENANT).bankVersionID(version).bankLoginID(loginId).build();
        // setContext comes before initParameter, which takes no argument; the SWIFT account is
        // then attached for the balance request.
        EBContext.setContext(context);
        EBContext.initParameter();
        context.setBankAcnt(new BankAcnt(TENANT, SWIFT_ACCOUNT));
        return context;
    }

    /**
     * The id doubles as the bank detail seq id, which the ACK handler matches against PaymentId
     * and which DemoPayImpl writes first on each line. Every payment is in EUR from the SWIFT
     * account.
     */
    private static PaymentInfo payment(String id, String batch, String payee, String payeeName, String amount) {
        PaymentInfo payment = new PaymentInfo();
        payment.setId(id);
        payment.setBankDetailSeqID(id);
        payment.setBankBatchSeqID(batch);
        payment.setAccNo(SWIFT_ACCOUNT);
        payment.setIncomeAccNo(payee);
        payment.setIncomeAccName(payeeName);
        // Built from the string, so the scale is kept: "980.00" is written back as 980.00, not
        // 980.
        payment.setAmount(new BigDecimal(amount));
        payment.setCurrency("EUR");
        payment.setExplanation("invoice " + id);
        return payment;
    }

    private static String state(PaymentInfo payment) {
        // A payment with no status name yet reads "registered"; the bank message is appended only
        // when it is non-empty.
        return (payment.getStatusName() == null ? "registered" : payment.getStatusName())
                + " (state " + payment.getStatus() + ", bank " + payment.getBankStatus()
                + (payment.getBankMsg() == null || payment.getBankMsg().isEmpty() ? "" : ", " + payment.getBankMsg()) + ")";
    }
}
