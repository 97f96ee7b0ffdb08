package com.selviro.small.entity;

/**
 * 本地数据库实体的基类
 * 
 * DbUtils takes the int field id as the auto-increment primary key: 0 inserts a new row, another
 * value updates that row.
 */
public abstract class EntityBase implements Comparable<EntityBase> {
	private int id;

	/**
	 * Orders by id, the order in which rows were stored.
	 */
	@Override
	public int compareTo(EntityBase another) {
		return id - another.id;
	}
}
