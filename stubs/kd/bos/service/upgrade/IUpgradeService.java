/* Stand-in for the host platform (kd.bos.*): a hook the upgrade tool runs around an upgrade script. */
package kd.bos.service.upgrade;

public interface IUpgradeService {
    UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName);
}
