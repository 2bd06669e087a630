/* Stand-in for the platform's store of raw bank files, in memory. */
package kd.ebg.aqap.common.model.repository;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.ebg.aqap.common.model.BankFile;

public class BankFileRepository {

    private final List<BankFile> files = new CopyOnWriteArrayList<>();

    public void save(BankFile bankFile) {
        files.add(bankFile);
    }

    public List<BankFile> findAll() {
        return new ArrayList<>(files);
    }
}
