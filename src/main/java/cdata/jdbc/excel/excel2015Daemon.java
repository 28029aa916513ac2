/*
 * Starts the service after a license check. A runtime key check without a key fills a status slot,
 * and a positive status sets the inherited licensed flag. Otherwise, checkLicense receives the
 * license type read from the machine key. super.start runs in both cases, after the check.
 */
package cdata.jdbc.excel;

import TorteBex.LicenseInfo;
import TorteBex.LicenseKeys;
import TorteBex.ServiceBase;

public class excel2015Daemon extends ServiceBase
{
	public excel2015Daemon()
	{
	}

	@Override
	public void start(String url) throws Exception
    {
		int[] status = new int[]{0};
		LicenseKeys.checkRuntimeKey(14,this.getClass(),(String)null,status);
		String lic_type = LicenseInfo.LIC_TYPE_OF_LICENSE(LicenseKeys.GetMachineKey());
		if (status[0] > 0)
		{
			licensed = true;
		}
		else
		{
			checkLicense(lic_type,"Example JDBC Driver For Excel 2015");
		}
		super.start(url);
    }
}
