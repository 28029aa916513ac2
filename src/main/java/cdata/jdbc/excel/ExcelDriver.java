/*
 * Implements the JDBC Driver entry point. Loading the class registers an instance with
 * DriverManager, acceptsURL decides which URLs the driver claims, and connect turns a URL plus
 * Properties into an opened DbConnectionHandle wrapped by StatementFactory. Settings come from
 * three layers applied in order: built-in defaults, then caller Properties normalised to lowercase
 * keys without spaces, then parameters parsed from the URL tail, so later layers win.
 * getPropertyInfo merges the same layers for tools that ask which settings exist, and both paths
 * share normalise.
 */
package cdata.jdbc.excel;

import TorteBex.DbConnectionHandle;
import TorteBex.LicenseKeys;
import TorteBex.UrlParser;
import TorteBex.StatementFactory;
import TorteBex.Localization;
import TorteBex.DriverException;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class ExcelDriver implements Driver
{
	/**
	 * The prefixes are compared against the lowercased URL, so they must stay lowercase.
	 */
	private static final String RSSBUS_URL_PREFIX = "jdbc:rssbus:excel"; 
	private static final String CDATA_URL_PREFIX = "jdbc:cdata:excel";
	private static final String EXCEL_URL_PREFIX = "jdbc:excel";

	/**
	 * Runs once when the class is loaded, for example through Class.forName. Registration failures
	 * are swallowed, which leaves the driver unregistered without any error.
	 */
	static
	{
		// Because the language is set first, it is already in place by the time DriverManager can
		// route a connect call here.
		Localization.setLanguage("en");
		try
		{
			DriverManager.registerDriver(new ExcelDriver());
		}
		catch (Exception ex){}
	}
	
	/**
	 * Returns the machine key for the fixed product number, or an empty string when the lookup
	 * returns null or throws.
	 */
	public static String getRTK()
	{
		String rtk = null;
		
		try
		{
			rtk = LicenseKeys.checkMachineKey(14,new ExcelDriver().getClass(),new int[1]);
		}
		catch (Exception e){}
		
		return (rtk == null ? "" : rtk);
	}

	public boolean acceptsURL(String url) throws SQLException
	{
		// A null URL becomes an empty string only so the comparison cannot fail; the url != null
		// test still returns false for it.
		String lcUrl = url == null ? "" : url.toLowerCase();
		return (url != null && (lcUrl.startsWith(RSSBUS_URL_PREFIX)
					|| lcUrl.startsWith(CDATA_URL_PREFIX)
					|| (lcUrl.startsWith(EXCEL_URL_PREFIX) 
							&& !lcUrl.startsWith("jdbc:excel:\\") 
							&& !lcUrl.startsWith("jdbc:excel://"))));
	}

	/**
	 * Delegates with empty Properties, so only the defaults and the URL parameters apply.
	 */
	public Connection connect(String url) throws SQLException
	{
		return connect(url,new Properties());
	}
	
	public Connection connect(String url, Properties props) throws SQLException
	{
		// Returning null rather than throwing follows the Driver contract, which lets
		// DriverManager try the other registered drivers.
		if (!acceptsURL(url))
		{
			return null;
		}

    	String paramString = "";
		 		
  		// The prefix test ignores case, but the substring comes from the original URL, so
  		// parameter text keeps its case. The +1 skips the one separator after the prefix; for
  		// example, jdbc:cdata:excel:Location=a yields Location=a. A URL equal to a bare prefix
  		// leaves paramString empty.
  		if (url.toLowerCase().startsWith(RSSBUS_URL_PREFIX) && url.length() > RSSBUS_URL_PREFIX.length())
  		{
			paramString = url.substring(RSSBUS_URL_PREFIX.length()+1);
			
    	}
  		else if(url.toLowerCase().startsWith(EXCEL_URL_PREFIX) && url.length() > EXCEL_URL_PREFIX.length())
  		{
  			paramString = url.substring(EXCEL_URL_PREFIX.length()+1);
  		}
  		else if(url.toLowerCase().startsWith(CDATA_URL_PREFIX) && url.length() > CDATA_URL_PREFIX.length())
  		{
  			paramString = url.substring(CDATA_URL_PREFIX.length()+1);
  		}
    	
		DbConnectionHandle c = null;
		
		try
		{
			c = new DbConnectionHandle("JDBC Driver");
		}
		catch (Exception e)
		{
			throw new DriverException(e.getMessage());
		}
		
		// Caller keys are normalised so that the lookups below can use lowercase, space-free names
		// such as allowformula.
		Properties properties = normalise(props);

		try
		{	
			c.url = url;
			
			// Each setting receives the caller's value or the default shown. Empty-string defaults
			// still set the property.
			c.setProperty("AllowFormula",properties.getProperty("allowformula","true"));
			
			c.setProperty("AutoCache",properties.getProperty("autocache","false"));
			
			c.setProperty("BufferChanges",properties.getProperty("bufferchanges","true"));
			
			c.setProperty("CacheConnection",properties.getProperty("cacheconnection",""));
			
			c.setProperty("CacheDriver",properties.getProperty("cachedriver",""));
			
			c.setProperty("CacheLocation",properties.getProperty("cachelocation",""));
			
			c.setProperty("CacheMetadata",properties.getProperty("cachemetadata","false"));
			
			c.setProperty("EmptyValueMode",properties.getProperty("emptyvaluemode","ReadAsEmpty"));
			
			c.setProperty("ExcelFile",properties.getProperty("excelfile",""));
			
			c.setProperty("HasCrossSheetReferences",properties.getProperty("hascrosssheetreferences","false"));
			
			c.setProperty("Header",properties.getProperty("header","true"));
			
			c.setProperty("IgnoreCalcError",properties.getProperty("ignorecalcerror","false"));
			
			c.setProperty("Location",properties.getProperty("location",""));
			
			c.setProperty("Logfile",properties.getProperty("logfile",""));
			
			c.setProperty("MaxLogFileSize",properties.getProperty("maxlogfilesize",""));
			
			c.setProperty("NullValueMode",properties.getProperty("nullvaluemode","ReadAsNull"));
			
			c.setProperty("Offline",properties.getProperty("offline","false"));
			
			c.setProperty("Orientation",properties.getProperty("orientation","Vertical"));
			
			c.setProperty("Other",properties.getProperty("other",""));
			
			c.setProperty("PseudoColumns",properties.getProperty("pseudocolumns",""));
			
			c.setProperty("QueryCache",properties.getProperty("querycache",""));
			
			c.setProperty("Readonly",properties.getProperty("readonly","false"));
			
			c.setProperty("Recalculate",properties.getProperty("recalculate","true"));
			
			c.setProperty("RowScanDepth",properties.getProperty("rowscandepth","15"));
			
			c.setProperty("RTK",properties.getProperty("rtk",""));
			
			c.setProperty("SupportEnhancedSQL",properties.getProperty("supportenhancedsql","true"));
			
			c.setProperty("Tables",properties.getProperty("tables",""));
			
			c.setProperty("TypeDetectionScheme",properties.getProperty("typedetectionscheme","ColumnFormat"));
			
			c.setProperty("Verbosity",properties.getProperty("verbosity","1"));
			

			// URL parameters are applied last, so they overwrite any earlier value stored under
			// the same key. Their keys only lose spaces here and keep their case.
			Hashtable ht = UrlParser.parseParameters(paramString);
			Enumeration e = ht.keys();
			while (e.hasMoreElements())
			{
				String key = ((String)e.nextElement());
				// Surrounding whitespace is trimmed from each value.
				String val = ((String)ht.get(key)).trim();
				c.setProperty(key.replace(" ",""),val);
			}
			
			// The handle is opened before it is wrapped, so a failed open returns no connection
			// object.
			c.open();
			return StatementFactory.createConnection(c);
		}
		catch (Exception e)
		{
			// Any failure in setup, parsing or opening is rethrown as DriverException carrying
			// only the original message.
			throw new DriverException(e.getMessage());
		}
	}

	/**
	 * Copies props into a new Properties, stripping spaces from each key and lowercasing it; for
	 * example, "Row Scan Depth" becomes rowscandepth. The input is left unchanged. Keys must be
	 * Strings, and if two keys normalise to the same name, whichever the iterator reaches last
	 * wins.
	 */
	private static Properties normalise(Properties props)
	{
		Properties properties = new Properties();
		{
			Iterator it = props.keySet().iterator();
			while (it.hasNext())
			{
				String key = ((String)it.next());
				properties.put(key.replace(" ","").toLowerCase(),props.get(key));
			}
		}
		return properties;
	}

	public int getMajorVersion()
	{
		return 0;
	}

	public int getMinorVersion()
	{
		return 0;
	}

	/* (non-Javadoc)
	 * @see java.sql.Driver#getPropertyInfo(java.lang.String, java.util.Properties)
	 */
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
	{
		// A null info is treated as empty.
		if (info == null)
		{
			info = new Properties();
		}
		info = normalise(info);
		
    	String paramString = "";
		 		
  		// The prefix stripping is the same as in connect, but there is no null check here, so url
  		// must be non-null.
  		if (url.toLowerCase().startsWith(RSSBUS_URL_PREFIX) && url.length() > RSSBUS_URL_PREFIX.length())
  		{
			paramString = url.substring(RSSBUS_URL_PREFIX.length()+1);
			
    	}
  		else if(url.toLowerCase().startsWith(EXCEL_URL_PREFIX) && url.length() > EXCEL_URL_PREFIX.length())
  		{
  			paramString = url.substring(EXCEL_URL_PREFIX.length()+1);
  		}
  		else if(url.toLowerCase().startsWith(CDATA_URL_PREFIX) && url.length() > CDATA_URL_PREFIX.length())
  		{
  			paramString = url.substring(CDATA_URL_PREFIX.length()+1);
  		}
		
		// The table starts empty, so an unrecognised URL still yields the default entries.
		Hashtable ht = new Hashtable();
		// Like the checks above, this one ignores the case of the prefix, as connect does.
		if (url != null && (url.toLowerCase().startsWith(EXCEL_URL_PREFIX) || url.toLowerCase().startsWith(RSSBUS_URL_PREFIX) || url.toLowerCase().startsWith(CDATA_URL_PREFIX)))
		{
			try
			{
				ht = UrlParser.parseParameters(paramString);
			}
			catch (Exception e)
			{
				throw new DriverException(e.getMessage());
			}
		}
		
		Hashtable sorted = new Hashtable();
		{
			Enumeration e = ht.keys();
			while (e.hasMoreElements())
			{
				String key = ((String)e.nextElement());
				String val = ((String)ht.get(key)).trim();
				// URL parameter keys are lowercased here, as the defaults below are looked up in
				// lowercase.
				sorted.put(key.replace(" ","").toLowerCase(),val);
			}
		}
		
		// Each block below adds an entry only when the URL did not supply that key. So URL
		// parameters take precedence over info, and info takes precedence over the literal
		// defaults. Entries in info that are not in this list are not reported.
		String name = "";
		String value = "";
		
				
		name = "AllowFormula";
		value = info.getProperty("allowformula","true");
		if (!sorted.containsKey(name.toLowerCase()))
		{
			sorted.put(name.toLowerCase(),value);
		}
		
		
		name = "AutoCache";
		value = info.getProperty("autocache","false");
		if (!sorted.containsKey(name.toLowerCase()))
		{
			sorted.put(name.toLowerCase(),value);
		}
		
		
		name = "BufferChanges";
		value = info.getProperty("bufferchanges","true");
		if (!sorted.containsKey(name.toLowerCase()))
		{
			sorted.put(name.toLowerCase(),value);
		}
		
		
		name = "CacheConnection";
		value = info.getProperty("cacheconnection","");
		if (!sorted.containsKey(name.toLowerCase()))
		{
			sorted.put(name.toLowerCase(),value);
		}
		
		
		name = "CacheDriver";
		value = info.getProperty("cachedriver","");
		if (!sorted.containsKey(name.toLowerCase()))
		{
			sorted.put(name.toLowerCase(),value);
		}
		
		
		name = "CacheLocation";
		value = info.getProperty("cachelocation","");
		if (!sorted.containsKey(name.toLowerCase()))
		{
			sorted.put(name.toLowerCase(),value);
		}
		
		
		name = "CacheMetadata";
		value = info.getProperty("cachemetadata","false");
		if (!sorted.containsKey(name.toLowerCase()))
		{
			sorted.put(name.toLowerCase(),value);
		}
		
		
		name = "EmptyValueMode";
		value = info.getProperty("emptyvaluemode","ReadAsEmpty");
		if (!sorted.containsKey(name.toLowerCase()))
		{
			sorted.put(name.toLowerCase(),value);
		}
		
		
		name = "ExcelFile";
		value = info.getProperty("excelfile","");
		if (!sorted.containsKey(name.toLowerCase()))
		{
			sorted.put(name.toLowerCase(),value);
		}
		
		
		name = "HasCrossSheetReferences";
		value = info.getProperty("hascrosssheetreferences","false");
		if (!sorted.containsKey(name.toLowerCase()))
		{
			sorted.put(name.toLowerCase(),value);
		}
		
		
		name = "Header";
		value = info.getProperty("header","true");
		if (!sorted.containsKey(name.toLowerCase()))
		{
			sorted.put(name.toLowerCase(),value);
		}
		
		
		name = "IgnoreCalcError";
		value = info.getProperty("ignorecalcerror","false");
		if (!sorted.containsKey(name.toLowerCase()))
		{
			sorted.put(name.toLowerCase(),value);
		}
		
		
		name = "Location";
		value = info.getProperty("location","");
		if (!sorted.containsKey(name.toLowerCase()))
		{
			sorted.put(name.toLowerCase(),value);
		}
		
		
		name = "Logfile";
		value = info.getProperty("logfile","");
		if (!sorted.containsKey(name.toLowerCase()))
		{
			sorted.put(name.toLowerCase(),value);
		}
		
		
		name = "MaxLogFileSize";
		value = info.getProperty("maxlogfilesize","");
		if (!sorted.containsKey(name.toLowerCase()))
		{
			sorted.put(name.toLowerCase(),value);
		}
		
		
		name = "NullValueMode";
		value = info.getProperty("nullvaluemode","ReadAsNull");
		if (!sorted.containsKey(name.toLowerCase()))
		{
			sorted.put(name.toLowerCase(),value);
		}
		
		
		name = "Offline";
		value = info.getProperty("offline","false");
		if (!sorted.containsKey(name.toLowerCase()))
		{
			sorted.put(name.toLowerCase(),value);
		}
		
		
		name = "Orientation";
		value = info.getProperty("orientation","Vertical");
		if (!sorted.containsKey(name.toLowerCase()))
		{
			sorted.put(name.toLowerCase(),value);
		}
		
		
		name = "Other";
		value = info.getProperty("other","");
		if (!sorted.containsKey(name.toLowerCase()))
		{
			sorted.put(name.toLowerCase(),value);
		}
		
		
		name = "PseudoColumns";
		value = info.getProperty("pseudocolumns","");
		if (!sorted.containsKey(name.toLowerCase()))
		{
			sorted.put(name.toLowerCase(),value);
		}
		
		
		name = "QueryCache";
		value = info.getProperty("querycache","");
		if (!sorted.containsKey(name.toLowerCase()))
		{
			sorted.put(name.toLowerCase(),value);
		}
		
		
		name = "Readonly";
		value = info.getProperty("readonly","false");
		if (!sorted.containsKey(name.toLowerCase()))
		{
			sorted.put(name.toLowerCase(),value);
		}
		
		
		name = "Recalculate";
		value = info.getProperty("recalculate","true");
		if (!sorted.containsKey(name.toLowerCase()))
		{
			sorted.put(name.toLowerCase(),value);
		}
		
		
		name = "RowScanDepth";
		value = info.getProperty("rowscandepth","15");
		if (!sorted.containsKey(name.toLowerCase()))
		{
			sorted.put(name.toLowerCase(),value);
		}
		
		
		name = "RTK";
		value = info.getProperty("rtk","");
		if (!sorted.containsKey(name.toLowerCase()))
		{
			sorted.put(name.toLowerCase(),value);
		}
		
		
		name = "SupportEnhancedSQL";
		value = info.getProperty("supportenhancedsql","true");
		if (!sorted.containsKey(name.toLowerCase()))
		{
			sorted.put(name.toLowerCase(),value);
		}
		
		
		name = "Tables";
		value = info.getProperty("tables","");
		if (!sorted.containsKey(name.toLowerCase()))
		{
			sorted.put(name.toLowerCase(),value);
		}
		
		
		name = "TypeDetectionScheme";
		value = info.getProperty("typedetectionscheme","ColumnFormat");
		if (!sorted.containsKey(name.toLowerCase()))
		{
			sorted.put(name.toLowerCase(),value);
		}
		
		
		name = "Verbosity";
		value = info.getProperty("verbosity","1");
		if (!sorted.containsKey(name.toLowerCase()))
		{
			sorted.put(name.toLowerCase(),value);
		}
		
		
		// Hashtable order is unspecified, so the keys are collected and sorted alphabetically to
		// give a stable order. For example, with only the default keys, allowformula comes first
		// and verbosity last.
		List orderedstringvals = new ArrayList();
		{
			Enumeration e = sorted.keys();
			while (e.hasMoreElements())
			{
				orderedstringvals.add(((String)e.nextElement()).toLowerCase());
			}
			Collections.sort(orderedstringvals);
		}

		List<DriverPropertyInfo> propinfo = new ArrayList<DriverPropertyInfo>();
		for (int i=0;i<orderedstringvals.size();i++)
		{
			String key = (String)orderedstringvals.get(i);
			String val = (String)sorted.get(key);
			
			// user and password keys get a trailing space appended
			if (key.equalsIgnoreCase("user"))
			{
				key = key+" ";
			}
			else if (key.equalsIgnoreCase("password"))
			{
				key = key+" ";
			}
			propinfo.add(toPropertyInfo(key,val));
		}

		return propinfo.toArray(new DriverPropertyInfo[0]);
	}

	/**
	 * Only the name and value are set; the description, choices and required flag keep their
	 * DriverPropertyInfo defaults.
	 */
	private DriverPropertyInfo toPropertyInfo(String name, String value)
	{
		DriverPropertyInfo tmp = new DriverPropertyInfo(name,null);
		tmp.value = value;
		return tmp;
	}

	public boolean jdbcCompliant()
	{
		return false;
	}

	/**
	 * The Driver interface allows this exception when java.util.logging is not used, so callers
	 * must handle it.
	 */
	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException("This driver does not use java.util.logging.");
	}
}
