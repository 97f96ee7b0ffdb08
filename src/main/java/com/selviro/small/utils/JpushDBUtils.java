/*
 * Stores push-message entities in the app-wide xUtils database held in OxbixApplication.mDbUtils,
 * and counts or deletes them by the _userId column. Each method catches DbException and only
 * prints the stack trace, so a failure reaches the caller as a zero count or as no effect.
 */
package com.selviro.small.utils;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.selviro.small.OxbixApplication;
import com.selviro.small.entity.JpushEntity;

import java.util.List;

/**
 * 本地数据库消息数据操作帮助类
 */
public class JpushDBUtils {
	/** 插入推送消息 **/
	public static void insertWaste(JpushEntity jpushEntity) {
		try {
			// saveOrUpdate inserts a new row or updates the one with the same id.
			OxbixApplication.mDbUtils.saveOrUpdate(jpushEntity);// 如果表不存在则新建，
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** 查询该用户的消息数量 **/
	public static int findAll(int userID) {
		// Stays 0 both when no rows match and when the query throws, so callers cannot tell the
		// two apart.
		int amount = 0;
		List<JpushEntity> list;
		try {
			list = OxbixApplication.mDbUtils.findAll(Selector.from(
					JpushEntity.class).where("_userId", "=", userID));

			if (list != null)
				amount = list.size();

		} catch (DbException e) {
			e.printStackTrace();
		}
		return amount;

	}

	/** 清空消息 **/
	public static void deleteSel(int userID) {
		try {
			// Removes only rows whose _userId equals the given id.
			OxbixApplication.mDbUtils.delete(JpushEntity.class,
					WhereBuilder.b("_userId", "=", userID));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
