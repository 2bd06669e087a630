package kd.ebg.aqap.proxy.oversea;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by their last modified time.
 */
public class CompratorByLastModified {

    /**
     * Oldest file first.
     */
    public static final Comparator<File> File_LastModified_Asc_Comprator = Comparator.comparingLong(File::lastModified);
}
