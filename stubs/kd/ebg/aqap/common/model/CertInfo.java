/* Stand-in for the platform's certificate record of a bank login. */
package kd.ebg.aqap.common.model;

public class CertInfo {

    private final String certID;
    private final String customID;
    private final String fileContent;

    public CertInfo(String certID, String customID, String fileContent) {
        this.certID = certID;
        this.customID = customID;
        this.fileContent = fileContent;
    }

    public String getCertID() {
        return certID;
    }

    public String getCustomID() {
        return customID;
    }

    public String getFileContent() {
        return fileContent;
    }
}
