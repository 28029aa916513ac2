package TorteBex;

import java.util.ArrayList;
import java.util.List;

/**
 * A SELECT * on a cache table: its condition and sort expressions, already written for the
 * database with ? for each value in parameters, and its paging. limit and offset are 0 when
 * not given.
 */
class SelectQuery {
	public String where;
	public List<String> orderBy = new ArrayList<String>();
	public List<Object> parameters = new ArrayList<Object>();
	/**
	 * 0 means no limit here, whereas SelectStatement uses -1.
	 */
	public int limit;
	public int offset;
}
