/*
 * Keeps the DbUtils tables for three entity classes in step with their fields after an app
 * upgrade. The constructor compares the app version saved in SharePersistent with the current one.
 * Only when they differ does it save the new version and run updateTable on each class.
 * updateTable adds a column for each declared field the table lacks. create hands out one shared
 * instance, so through that path the check runs once per process.
 */
package cneb.app.db;

import android.content.Context;
import android.database.Cursor;

import cneb.app.entity.DetailEntity;
import cneb.app.entity.EmergencyDetailEntity;
import cneb.app.entity.HistoryEntity;
import cneb.app.utils.LogTools;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.Tools;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * DBHelper Description: 数据库帮助类，如果数据库表更改封装映射的类必须对应
 */
public class DBHelper {
	private static final int DB_VERSION = 3; // 数据库版本号
	private static final String TABLE_NAME = "xUtils.db"; // 数据库名
	private static final String TAG = DBHelper.class.getSimpleName();
	private static DBHelper mInstance = null;

	/**
	 * Lazily builds the shared instance under the class lock; later calls return that instance
	 * even when given a different Context.
	 */
	public synchronized static DBHelper create(Context context) {
		if (mInstance == null) {
			synchronized (DBHelper.class) {
				if (mInstance == null) {
					mInstance = new DBHelper(context);
				}
			}
		}
		return mInstance;
	}

	public DBHelper(Context context) {
		// 当版本变了才更新表结构
		String sVersion = SharePersistent.getInstance().getString(context,
				"sVERSION_CODE", "");
		String curVersion = Tools.getVersion(context);
		LogTools.e(TAG, "apk上一次版本：" + sVersion + "====apk现在版本：" + curVersion);

		// A matching version means the tables were already brought up to date for this build, so
		// no query is run.
		if (sVersion.equals(curVersion))
			return;

		// 更新版本号
		SharePersistent.getInstance().putString(context, "sVERSION_CODE",
				Tools.getVersion(context));

		LogTools.e(TAG, "AAAA更新表结构");
		// apk版本变了、更新表结构
		DbUtils db = DbUtils.create(context);
		// The version is stored before these calls, so a DbException caught inside updateTable is
		// not retried until the version string changes again.
		updateTable(db, EmergencyDetailEntity.class);
		updateTable(db, DetailEntity.class);
		updateTable(db, HistoryEntity.class);
	}

	/**
	 * Description: 更新表结构
	 * 
	 * @param db
	 * @param clazz
	 */
	public void updateTable(DbUtils db, Class<?> clazz) {
		try {
			if (db.tableIsExist(clazz)) {
				// The table name is the class name with dots turned into underscores, e.g.
				// cneb.app.entity.DetailEntity is read from cneb_app_entity_DetailEntity.
				String tabName = clazz.getName().replace(".", "_");

				// 新建一个hashmap
				Map<String, String> columns = new HashMap<String, String>();

				// 判断字段否存在，不存在则添加
				String sql = "select * from " + tabName;
				Cursor cursor = db.execQuery(sql);
				int colCount = cursor.getColumnCount();

				// 先遍历数据库，然后把字段名缓存进hashmap
				for (int i = 0; i < colCount; i++) {
					columns.put(cursor.getColumnName(i),
							cursor.getColumnName(i));
				}
				cursor.close();

				// Only fields declared on the class itself are checked. A missing String field
				// becomes a TEXT column, and a missing int, long or boolean becomes INTEGER;
				// fields of any other type get no column.
				Field[] fields = clazz.getDeclaredFields();
				for (int i = 0; i < fields.length; i++) {
					// 如果hashmap里面没有fields里面的字段，则为新增字段，需要添加进去
					if (columns.containsKey(fields[i].getName()) != true) {
						columns.put(fields[i].getName(), fields[i].getName());

						// 执行更新，按字段类型选择列类型
						if (fields[i].getType().toString()
								.equals("class java.lang.String")) {
							db.execNonQuery("alter table " + tabName
									+ " add " + fields[i].getName()
									+ " TEXT ");
						} else if ((fields[i].getType().toString().equals("int"))
								|| (fields[i].getType().toString().equals("long"))
								|| (fields[i].getType().toString().equals("boolean"))) {
							db.execNonQuery("alter table " + tabName
									+ " add " + fields[i].getName()
									+ " INTEGER ");
						}
					}
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
