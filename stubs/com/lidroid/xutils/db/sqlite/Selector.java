// Small working replacement of xUtils 2's Selector, written from this app's calls: which entity class to read, and a condition.
package com.lidroid.xutils.db.sqlite;

public class Selector {
	private final Class<?> entityType;
	private WhereBuilder where;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(WhereBuilder where) {
		this.where = where;
		return this;
	}

	public Selector where(String column, String op, Object value) {
		return where(WhereBuilder.b(column, op, value));
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The condition, null for all rows. */
	public WhereBuilder getWhere() {
		return where;
	}
}
