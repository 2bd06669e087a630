package kd.ebg.aqap.banks.demo;

import kd.ebg.aqap.common.framework.bank.meta.template.SFTPMetaDataTemplate;

/**
 * The demo bank plug-in's description: a bank that exchanges files over SFTP.
 */
public class DemoMetaDataCollector extends SFTPMetaDataTemplate {
}
