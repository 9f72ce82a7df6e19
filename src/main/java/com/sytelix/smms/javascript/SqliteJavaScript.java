/*
 * Runs SQL sent from page scripts against the app's SQLite database, each operation on its own new
 * thread. Every operation opens the database through one lazily built helper, stores the handle in
 * the shared static field and closes it when done, so the next call opens it again. Write
 * operations run inside a transaction that is committed only when every statement succeeds.
 * Queries turn each row into a column-to-text map. Each outcome is wrapped by JSResultUtil and
 * passed as a JSON string to the callback, when one is given.
 */
package com.sytelix.smms.javascript;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.webkit.WebView;

import com.sytelix.smms.application.SMMSApplication;
import com.sytelix.smms.constant.Constant;
import com.sytelix.smms.db.DatabaseHelper;
import com.sytelix.smms.jsbridge.IBridge;
import com.sytelix.smms.jsbridge.JSCallBack;
import com.sytelix.smms.jsbridge.JSResultUtil;
import com.sytelix.smms.utils.GsonUtil;
import com.sytelix.smms.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SqliteJavaScript implements IBridge {

	/**
	 * Built once from the application context and reused by every operation; only the database
	 * handle below is reopened per call.
	 */
	private static DatabaseHelper helper;
	/**
	 * Shared by all operations; each one assigns and closes it only while holding the class lock,
	 * so one thread's close cannot reach another thread's open handle.
	 */
	private static SQLiteDatabase db;

	/**
	 * Lazily creates the helper; it is only called inside the class lock, so two threads cannot
	 * each build one.
	 */
	private static DatabaseHelper getDBInstance() {
		if (helper == null) {
			helper = new DatabaseHelper(SMMSApplication.getContext());
		}
		return helper;
	}

	// 创建表
	public static void createTab(final WebView webView, final JSONObject param,
			final JSCallBack callback) {

		// Executes the single statement under JS_SQL_STR as given, with no bind arguments, inside
		// a transaction.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The class lock serializes every operation of this class, since all of them share
				// the static db field.
				synchronized (SqliteJavaScript.class) {
					JSResultUtil jsResultUtil = new JSResultUtil();
					try {
						db = getDBInstance().getWritableDatabase();
						db.beginTransaction();
						db.execSQL(param.getString(Constant.JS_SQL_STR));
						db.setTransactionSuccessful();
						jsResultUtil.createSuccessNormalModel();
					} catch (Exception e) {
						LogUtil.e("createTab", e);
						jsResultUtil.createErrorNormalModel()
								.setResult(e.getMessage());
					} finally {
						if (db != null) {
							// endTransaction commits only if setTransactionSuccessful was reached;
							// after any exception it rolls the statement back.
							db.endTransaction();
							db.close();
						}

						if (callback != null) {
							// The callback gets the success or failure model as JSON; on failure
							// its result holds the exception message.
							callback.apply(jsResultUtil.model2JsonStr());
						}
					}
				}
			}
		}).start();
	}

	// 插入数据
	public static void Insert(final WebView webView, final JSONObject param,
			final JSCallBack callback) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (SqliteJavaScript.class) {
					JSResultUtil jsResultUtil = new JSResultUtil();
					try {
						db = getDBInstance().getWritableDatabase();
						db.beginTransaction();
						// The value under JS_SQL_VALUE is read as a string and parsed as a JSON
						// array of objects, one object per run of the statement; a missing key
						// throws and yields a failure result.
						JSONArray jsonArray = new JSONArray(
								param.getString(Constant.JS_SQL_VALUE));
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							JSONArray keys = jsonObject.names();
							Object[] values = new Object[keys.length()];
							// Bind arguments follow the key order returned by names(), so the
							// placeholders must match that order; e.g.
							// [{"id":1,"n":"a"},{"id":2,"n":"b"}] with two placeholders runs the
							// statement twice, with (1,"a") then (2,"b"). An empty object makes
							// names() return null, which throws and fails the whole batch.
							for (int j = 0; j < keys.length(); j++) {
								values[j] = jsonObject.get(keys.getString(j));
							}
							db.execSQL(param.getString(Constant.JS_SQL_STR), values);
						}
						// Reached only when every object ran; a failure on any one leaves the
						// transaction unmarked, so endTransaction rolls back the earlier rows too.
						// An empty array runs nothing and still reports success.
						db.setTransactionSuccessful();
						jsResultUtil.createSuccessNormalModel();
					} catch (Exception e) {
						LogUtil.e("insertdb", e);
						jsResultUtil.createErrorNormalModel()
								.setResult(e.getMessage());
					} finally {
						if (db != null) {
							db.endTransaction();
							db.close();
						}

						if (callback != null) {
							callback.apply(jsResultUtil.model2JsonStr());
						}
					}
				}
			}

		}).start();

	}

	// 修改数据
	public static void Update(final WebView webView, final JSONObject param,
			final JSCallBack callback) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (SqliteJavaScript.class) {
					JSResultUtil jsResultUtil = new JSResultUtil();
					try {
						db = getDBInstance().getWritableDatabase();
						db.beginTransaction();
						// Same batch shape as Insert: each array object supplies the bind
						// arguments for one run of the JS_SQL_STR statement, all inside one
						// transaction.
						JSONArray jsonArray = new JSONArray(
								param.getString(Constant.JS_SQL_VALUE));
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							JSONArray keys = jsonObject.names();
							Object[] values = new Object[keys.length()];
							for (int j = 0; j < keys.length(); j++) {
								values[j] = jsonObject.get(keys.getString(j));
							}
							db.execSQL(param.getString(Constant.JS_SQL_STR), values);
						}
						db.setTransactionSuccessful();
						jsResultUtil.createSuccessNormalModel();
					} catch (Exception e) {
						LogUtil.e("Update", e);
						jsResultUtil.createErrorNormalModel()
								.setResult(e.getMessage());
					} finally {
						if (db != null) {
							db.endTransaction();
							db.close();
						}

						if (callback != null) {
							callback.apply(jsResultUtil.model2JsonStr());
						}
					}
				}

			}

		}).start();

	}

	// 查询数据
	public static void Query(final WebView webView, final JSONObject param,
			final JSCallBack callback) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (SqliteJavaScript.class) {
					JSResultUtil jsResultUtil = new JSResultUtil();
					List<HashMap<String, String>> jsonList = new ArrayList<HashMap<String, String>>();
					Cursor cursor = null;
					try {
						db = getDBInstance().getWritableDatabase();
						String[] values = null;
						// Bind arguments are optional here and come from a single JSON object, not
						// an array; when absent or empty, values stays null and the SQL must have
						// no placeholders.
						String sqlValue = param.optString(Constant.JS_SQL_VALUE, null);
						if (!TextUtils.isEmpty(sqlValue)) {
							JSONObject jsonObject = new JSONObject(
									param.optString(Constant.JS_SQL_VALUE));
							if (jsonObject != null) {
								JSONArray keys = jsonObject.names();
								values = new String[keys.length()];
								for (int i = 0; i < keys.length(); i++) {
									// Every value is converted with getString, so bind arguments
									// are passed as text; e.g. {"id":5} binds "5".
									values[i] = jsonObject.getString(keys
											.getString(i));
								}
							}
						}
						cursor = db.rawQuery(param.getString(Constant.JS_SQL_STR), values);
						String[] columnName = cursor.getColumnNames();
						while (cursor.moveToNext()) {
							HashMap<String, String> map = new HashMap<String, String>();
							if (columnName.length > 0) {
								for (String str : columnName) {
									// Each column is read as text; SQL NULL becomes an empty
									// string, so every row map holds a key for each column.
									if (cursor.getString(cursor
											.getColumnIndex(str)) != null) {
										map.put(str, cursor.getString(cursor
												.getColumnIndex(str)));
									} else {
										map.put(str, "");
									}
								}
							}
							jsonList.add(map);
						}
						jsResultUtil.createSuccessNormalModel();
					} catch (Exception e) {
						LogUtil.e("Query", e);
						// No exception message is kept here: the finally block replaces the result
						// with the rows gathered before the error, usually an empty list.
						jsResultUtil.createErrorNormalModel();
					} finally {
						// No transaction is begun for queries, so cleanup only closes the cursor
						// and the database.
						if (cursor != null && !cursor.isClosed()) {
							cursor.close();
						}
						if (db != null) {
							db.close();
						}

						if (callback != null) {
							// The result is the row list serialized by GsonUtil; e.g. a row with
							// id 1 and a NULL name becomes a map with id "1" and name "".
							callback.apply(jsResultUtil.setResult(
									GsonUtil.toJson(jsonList)).model2JsonStr());
						}
					}
				}
			}
		}).start();

	}

	// 删除数据
	public static void Delete(final WebView webView, final JSONObject param,
			final JSCallBack callback) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (SqliteJavaScript.class) {
					JSResultUtil jsResultUtil = new JSResultUtil();
					try {
						db = getDBInstance().getWritableDatabase();
						db.beginTransaction();
						// Bind arguments are optional: a non-empty JS_SQL_VALUE is parsed as an
						// array of objects and the statement runs once per object, as in Insert;
						// otherwise it runs once without arguments.
						String sqlValue = param.optString(Constant.JS_SQL_VALUE, null);
						if (!TextUtils.isEmpty(sqlValue)) {
							JSONArray jsonArray = new JSONArray(sqlValue);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								JSONArray keys = jsonObject.names();
								Object[] values = new Object[keys.length()];
								for (int j = 0; j < keys.length(); j++) {
									values[j] = jsonObject.get(keys
											.getString(j));
								}
								db.execSQL(param.getString(Constant.JS_SQL_STR), values);
							}
						} else {
							db.execSQL(param.getString(Constant.JS_SQL_STR));
						}
						db.setTransactionSuccessful();
						jsResultUtil.createSuccessNormalModel();
					} catch (Exception e) {
						LogUtil.e("Delete", e);
						jsResultUtil.createErrorNormalModel()
								.setResult(e.getMessage());
					} finally {
						if (db != null) {
							db.endTransaction();
							db.close();
						}

						if (callback != null) {
							callback.apply(jsResultUtil.model2JsonStr());
						}
					}
				}
			}

		}).start();
	}

	/**
	 * Same row mapping as Query, but the SQL runs with no bind arguments, so any values must
	 * already be written into the statement text.
	 */
	public static void QueryByFullSQL(final WebView webView,
			final JSONObject param, final JSCallBack callback) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (SqliteJavaScript.class) {
					JSResultUtil jsResultUtil = new JSResultUtil();
					List<HashMap<String, String>> jsonList = new ArrayList<HashMap<String, String>>();
					Cursor cursor = null;
					try {
						db = getDBInstance().getWritableDatabase();
						cursor = db.rawQuery(param.getString(Constant.JS_SQL_STR), null);
						String[] columnName = cursor.getColumnNames();
						while (cursor.moveToNext()) {
							HashMap<String, String> map = new HashMap<String, String>();
							if (columnName.length > 0) {
								for (String str : columnName) {
									if (cursor.getString(cursor
											.getColumnIndex(str)) != null) {
										map.put(str, cursor.getString(cursor
												.getColumnIndex(str)));
									} else {
										map.put(str, "");
									}
								}
							}
							jsonList.add(map);
						}
						jsResultUtil.createSuccessNormalModel();
					} catch (Exception e) {
						LogUtil.e("QueryByFullSQL", e);
						jsResultUtil.createErrorNormalModel();
					} finally {
						if (cursor != null && !cursor.isClosed()) {
							cursor.close();
						}
						if (db != null) {
							db.close();
						}

						if (callback != null) {
							callback.apply(jsResultUtil.setResult(
									GsonUtil.toJson(jsonList)).model2JsonStr());
						}
					}
				}
			}
		}).start();

	}

	/**
	 * Executes one complete statement without bind arguments inside a transaction, reporting the
	 * exception message on failure.
	 */
	public static void ExecuteByFullSQL(final WebView webView,
			final JSONObject param, final JSCallBack callback) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (SqliteJavaScript.class) {
					JSResultUtil jsResultUtil = new JSResultUtil();
					try {
						db = getDBInstance().getWritableDatabase();
						db.beginTransaction();
						db.execSQL(param.getString(Constant.JS_SQL_STR));
						db.setTransactionSuccessful();
						jsResultUtil.createSuccessNormalModel();
					} catch (Exception e) {
						LogUtil.e("ExecuteByFullSQL", e);
						jsResultUtil.createErrorNormalModel()
								.setResult(e.getMessage());
					} finally {
						if (db != null) {
							db.endTransaction();
							db.close();
						}

						if (callback != null) {
							callback.apply(jsResultUtil.model2JsonStr());
						}
					}
				}
			}

		}).start();

	}
}
