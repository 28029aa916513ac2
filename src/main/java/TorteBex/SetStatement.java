/*
 * Parses a SQL SET statement into parallel scope, name and value arrays, with one entry per
 * comma-separated assignment. The constructor advances the tokenizer by one word, and parseOptions
 * takes that word as the first option. parseOptions collects entries in Vectors and then copies
 * them into the arrays that the index getters read. A statement with no assignments raises a
 * syntax error.
 */
package TorteBex;

import java.util.Vector;

class SetStatement extends SqlStatement {
	
	private int count = 0;
	private String scopes [];
	private String names[];
	private String values[];
	
	/**
	 * Keyword scopes recognized before a variable name; the stored scope is upper-case, and null
	 * means no scope was given.
	 */
	private static String SCOPES[] = { "GLOBAL", "SESSION", "LOCAL" };

	public SetStatement(SqlTokenizer fmt) throws Exception {
        SqlTokens.nextWord(fmt);
        parseOptions(fmt);
        if(count == 0)
        	SqlErrors.raise( "sqlSyntaxException", "Syntax error.", new Object[0] );

	}
	
	private void parseOptions(SqlTokenizer fmt) throws Exception {
		String option = fmt.lastToken();
		if(option.equalsIgnoreCase("OPTION"))
			option = SqlTokens.nextWord(fmt);
		
		Vector scopes = new Vector();
		Vector names = new Vector();
		Vector values = new Vector();
		
		while(!fmt.atEnd()) {
			String scope = null;
			String name = null;
			String value = null;
			boolean needValue = true;
			for(int ct = 0; ct < SCOPES.length; ++ct) {
				if(option.equalsIgnoreCase(SCOPES[ct])){
					option = SqlTokens.nextWord(fmt);
					scope = SCOPES[ct].toUpperCase();
				}
			}
		
			// "@@session.sql_mode" gives scope SESSION and name sql_mode. With no dot, or with
			// more than one dot, only the name is set, taking the first dotted part in the latter
			// case, and any keyword scope read earlier stays.
			if(option.startsWith("@@") && option.length() > 2) {
				//Get the scope using "@@scope.name" pattern
				 option = option.substring(2); //Strip the "@@" prefix
				if(option.contains(".")) {
					String[] scs = option.split("\\.");
					if(scs.length == 2) {
						scope = scs[0].toUpperCase();
						name = scs[1];
					}	else name = scs[0];
				} else {
					name = option;
				}
				
			} else if(option.startsWith("@") && option.length() > 1) {
				//Get the scope using "@XXXXX" pattern
				
				scope = "@";
				// User variables such as "@x" get the scope "@" and the name x.
				name = option.substring(1);
			} else if(option.equalsIgnoreCase("CHARACTER")) {
				String opt = SqlTokens.nextWord(fmt);
				// If the word after CHARACTER is not SET, name stays null and the statement fails
				// at the null check below.
				if(opt.equalsIgnoreCase("SET")){
					needValue = false;
					name = "CHARACTER SET";
					value = SqlTokens.nextToken(fmt, true);
				}
			} else if(option.equalsIgnoreCase("NAMES")) {
				needValue = false;
				name = "NAMES";
				String char_set = SqlTokens.nextToken(fmt, true);
				// "NAMES utf8 COLLATE utf8_bin" yields the value "utf8.utf8_bin".
				if(SqlTokens.nextWord(fmt).equalsIgnoreCase("COLLATE")) {
					String collation = SqlTokens.nextToken(fmt, true);
					value = char_set + "." + collation;
				} else {
					value = char_set;
				}
			} else if(option.equalsIgnoreCase("TRANSACTION")) {
				// TRANSACTION takes no value and stores an empty string; its remaining words are
				// not consumed here.
				needValue = false;
				name = "TRANSACTION";
				value = "";
			}	else if(option.equalsIgnoreCase("ONE_SHOT")) {
				// ONE_SHOT qualifies the assignment that follows it.
				name = SqlTokens.nextWord(fmt);
			} else {
				name = option;
			}
			
			// Plain assignments require an '=' token followed by the value token; a missing or
			// different token raises a syntax error.
			if(needValue) {
				String delimeter = SqlTokens.nextToken(fmt, true);
				if(delimeter == null)
						SqlErrors.raise( "sqlSyntaxException", "Syntax error.", new Object[0] ); //Syntax error.
				if(!delimeter.equals("="))
					SqlErrors.raise( "sqlSyntaxException", "Syntax error.", new Object[0] );
					
				value = SqlTokens.nextToken(fmt, true);
			}
			
			if((name == null) || (value == null)) 
				SqlErrors.raise( "sqlSyntaxException", "Syntax error.", new Object[0] ); //Syntax error.
			
			scopes.add(scope);
			names.add(name);
			values.add(value);
			if(fmt.atEnd())
				break;
			
			SqlTokens.skipWhitespace(fmt);
			// Parsing stops at the first token that is not a comma, so only comma-separated
			// assignments are collected.
			if(!fmt.peek().text.equals(","))
				break;
				
			fmt.next();
			
			option = SqlTokens.nextToken(fmt, true);
		}
	
		count = names.size();
		this.scopes = new String[count];
		this.names = new String[count];
		this.values = new String[count];
		
		for(int ct = 0; ct < count; ++ct) {
			this.scopes[ct] = (String)scopes.get(ct);
			this.names[ct] = (String)names.get(ct);
			this.values[ct] = (String)values.get(ct);
		}
	}
	
	public int getCount() {
			return count;
	}
	
	public String getScope(int index) {
		// Indexes run from 0 to getCount() - 1, and the scope at any index may be null.
		return scopes[index];
	}
	
	public String getName(int index) {
		return names[index];
	}
	
	public String getValue(int index) {
		return values[index];
	}
}
