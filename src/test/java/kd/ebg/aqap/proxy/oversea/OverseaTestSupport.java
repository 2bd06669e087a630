package kd.ebg.aqap.proxy.oversea;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.repository.bank.login.BankLoginRepository;

/**
 * Plays the platform's part for the tests: work folder, bank login and context.
 */
public class OverseaTestSupport {

    /**
     * The property stays set after the test, so each test sets its own folder in setUp.
     */
    public static void useWorkDir(Path dir) {
        System.setProperty("user.dir", dir.toString());
    }

    public static void registerLogin(String tenant, String login, String version, Map<String, String> parameters) {
        SpringContextUtil.getBean(BankLoginRepository.class).save(new BankLogin(login, tenant, version, parameters));
    }

    /**
     * A context of the bank login, set as the thread's current context.
     */
    public static EBContext context(String tenant, String version, String login) {
        EBContext context = EBContext.builder().customID(tenant).bankVersionID(version).bankLoginID(login).build();
        EBContext.setContext(context);
        // initParameter runs after setContext, on the context just made current.
        EBContext.initParameter();
        return context;
    }

    public static Path write(String dir, String name, String content) throws IOException {
        // Creates or overwrites the file; the folder must already exist.
        return Files.write(Paths.get(dir, name), content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * An MT940 message of one account with the given :61:/:86: lines, opening and closing balance.
     */
    public static String mt940(String account, String date, String lines, String closing) {
        // The opening balance is always C1000,00 EUR; lines must end in a line break because
        // ":62F:" follows at once. Example: date "261210" gives ":60F:C261210EUR1000,00".
        return "{1:F01DEMOBANKAXXX0000000000}{2:I940DEMOBANKXXXXN}{4:\n:20:STMT" + date + "\n:25:" + account
                + "\n:28C:1/1\n:60F:C" + date + "EUR1000,00\n" + lines + ":62F:C" + date + "EUR" + closing
                + "\n:64:C" + date + "EUR" + closing + "\n-}\n";
    }
}
