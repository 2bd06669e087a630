/* Stand-in for the platform's base of bank plug-ins that exchange files over SFTP. */
package kd.ebg.aqap.common.framework.bank.meta.template;

import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;

public abstract class SFTPMetaDataTemplate implements BankMetaDataCollector {
}
