// Small working replacement of xUtils 2's WhereBuilder, written from this app's calls: one "column op ?" condition with its value as a parameter.
package com.lidroid.xutils.db.sqlite;

public class WhereBuilder {
	private final String sql;
	private final String[] args;

	private WhereBuilder(String sql, String[] args) {
		this.sql = sql;
		this.args = args;
	}

	/** op is an SQL comparison such as "=", "<" or "like"; a null value matches with IS (NOT) NULL. */
	public static WhereBuilder b(String column, String op, Object value) {
		String name = "\"" + column + "\"";
		if (value == null) {
			return new WhereBuilder(name + ("=".equals(op) ? " IS NULL" : " IS NOT NULL"), new String[0]);
		}
		String arg = value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value.toString();
		return new WhereBuilder(name + " " + op + " ?", new String[] { arg });
	}

	public String getSql() {
		return sql;
	}

	public String[] getArgs() {
		return args;
	}
}
