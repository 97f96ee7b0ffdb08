/*
 * Keeps a table of saved addresses in the app-wide database. insertData adds an entity only when
 * no row has the same _address, findAll returns all rows, and delAll empties the table.
 * DbException is caught and printed, so findAll returns null after a failure.
 */
package com.selviro.small.utils;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.selviro.small.OxbixApplication;
import com.selviro.small.entity.LocalAdressEntity;

import java.util.List;

/**
 * 本地地址数据操作帮助类
 */
public class LocalAdressUtils {

	public static void insertData(LocalAdressEntity mLocalAdressEntity) {
		try {
			// Creating the table first keeps findFirst from failing on a database where the table
			// does not exist yet.
			OxbixApplication.mDbUtils
					.createTableIfNotExist(LocalAdressEntity.class);

			LocalAdressEntity mdrsponseEntity = OxbixApplication.mDbUtils
					.findFirst(Selector.from(LocalAdressEntity.class).where(
							WhereBuilder.b("_address", "=",
									mLocalAdressEntity.getAddress())));
			// findFirst returns null when no row matches, so inserting the same address twice
			// stores one row.
			if (mdrsponseEntity == null)
				OxbixApplication.mDbUtils.saveOrUpdate(mLocalAdressEntity);// 如果表不存在则新建，
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static List<LocalAdressEntity> findAll(int userID) {
		List<LocalAdressEntity> mlist = null;
		try {
			mlist = OxbixApplication.mDbUtils.findAll(LocalAdressEntity.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Null is returned only when the query threw.
		return mlist;

	}

	public static void delAll(int userId) {
		try {
			OxbixApplication.mDbUtils.delete(LocalAdressEntity.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
