/* Stand-in for the platform's transaction detail service, in memory. */
package kd.ebg.aqap.common.framework.services;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.model.bank.BankAcnt;

public class DetailInfoService {

    private static final DetailInfoService INSTANCE = new DetailInfoService();

    private final Map<String, List<DetailInfo>> details = new ConcurrentHashMap<>();

    public static DetailInfoService getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the account's stored details dated from startDate to endDate by the given ones; an
     * undated detail is never replaced.
     */
    public synchronized void insertOrUpdate(List<DetailInfo> detailInfos, BankAcnt bankAcnt, String customID,
                                            LocalDate startDate, LocalDate endDate) {
        List<DetailInfo> stored = details.computeIfAbsent(customID + "/" + bankAcnt.getAccNo(), k -> new ArrayList<>());
        stored.removeIf(d -> d.getTransDate() != null && startDate != null
                && !d.getTransDate().isBefore(startDate) && !d.getTransDate().isAfter(endDate));
        stored.addAll(detailInfos);
    }

    /**
     * The stored details of an account.
     */
    public synchronized List<DetailInfo> query(String customID, String accNo) {
        return new ArrayList<>(details.getOrDefault(customID + "/" + accNo, new ArrayList<>()));
    }
}
