/*
 * Runs as an upgrade hook before an upgrade SQL script executes. It passes a fixed set of name,
 * address, term and zone entities, each with its multilingual text fields, to
 * GLDataServiceHelper.repairData, using the default locale id and a true flag. Any exception is
 * caught, logged and turned into a failed UpgradeResult, so the hook never throws.
 */
package kd.bos.preinsdata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.mulilang.GLDataServiceHelper;

public class RepairGLNameServiceImpl2 implements IUpgradeService {
    private static final Log log = LogFactory.getLog(RepairGLNameServiceImpl2.class);

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        try {
            repairHistoryData();
            result.setLog("RepairGLDataServiceImpl2 Success.");
            result.setSuccess(true);
        } catch (Exception e) {
            log.error("RepairGLDataServiceImpl2 fail: ", e);
            result.setErrorInfo("RepairGLDataServiceImpl2 fail: " + e.getMessage());
            result.setSuccess(false);
        }
        return result;
    }

    /**
     * Fetches the default locale once, then uses it for every entity, processing them one after
     * another. An exception in one entity's repair stops the entities after it.
     */
    private void repairHistoryData() {
        String localeId = GLDataServiceHelper.getDefaultLocaleId();
        GLDataServiceHelper.repairData("cts_addresspreconfig", Collections.singletonList("name"), localeId, true);
        GLDataServiceHelper.repairData("cts_nameconfigstruct", Collections.singletonList("description"), localeId, true);
        GLDataServiceHelper.repairData("cts_nameprefield", Collections.singletonList("description"), localeId, true);
        // cts_termwordlog and cts_wordentry each have two text fields, so they get a list, while
        // the other entities pass a single-field list.
        List<String> fieldKeys = new ArrayList<>();
        fieldKeys.add("name");
        fieldKeys.add("description");
        GLDataServiceHelper.repairData("cts_termwordlog", fieldKeys, localeId, true);
        List<String> wordEntryFieldKeys = new ArrayList<>();
        wordEntryFieldKeys.add("name");
        wordEntryFieldKeys.add("newname");
        GLDataServiceHelper.repairData("cts_wordentry", wordEntryFieldKeys, localeId, true);
        GLDataServiceHelper.repairData("cts_zone", Collections.singletonList("fullname"), localeId, true);
        GLDataServiceHelper.repairData("cts_zonetype_config", Collections.singletonList("usage"), localeId, true);
    }
}
