/*
 * Wraps a greenDAO DaoSession behind generic insert, update, delete and query helpers that
 * subclasses reuse for one entity type T. The constructor takes the shared GreenDaoManager, caches
 * its session and turns on debug mode. Some methods then use that cached session, while others ask
 * the manager for its session on each call. Most methods catch any exception, log it with the
 * subclass TAG, and report failure as false, null or a silent return. Batch inserts and updates
 * run inside one transaction through runInTx.
 */
package com.telvadex.asmoonlivecom.db.manager;

import com.telvadex.asmoonlivecom.db.dao.DaoSession;
import com.dravifen.lib.app.util.AppLog;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Manager的基类，各个Manager需要单独继承它，实现自己的方法
 * <p/>
 */
public class BaseManager<T>{

	public static final SimpleDateFormat time_format = new SimpleDateFormat
			("yyyy-MM-dd HH:mm:ss");
	public static final boolean DUBUG = true;
	/**
	 * Prefix for each log line in this class; subclasses overwrite it in their constructor so
	 * messages name the concrete manager.
	 */
	protected String          TAG     = BaseManager.class.getSimpleName();
	public GreenDaoManager manager;
	public DaoSession      daoSession;

	/**
	 * Runs on every subclass construction, so each manager instance calls setDebug with DUBUG,
	 * which is the constant true.
	 */
	public BaseManager(){
		manager = GreenDaoManager.getInstance();
		daoSession = manager.getDaoSession();
		manager.setDebug(DUBUG);
	}

	public void closeDataBase(){
		manager.closeDataBase();
	}

	/**
	 * Removes every row of the table mapped to tClass; true only means the call returned without
	 * throwing.
	 */
	public boolean deleteAll(Class tClass){
		try {
			manager.getDaoSession().deleteAll(tClass);
			return true;
		}catch (Exception e){
			AppLog.e("aaa", TAG + " -- deleteAll," + e.toString());
			return false;
		}
	}

	/**
	 * Deletes the single row whose key is id and returns nothing, so a caller cannot tell a
	 * failure, which is only logged, from success.
	 */
	public void deleteByID(Class tClass, long id){
		try {
			daoSession.getDao(tClass).deleteByKeyInTx(id);
		}catch (Exception e){
			AppLog.e("aaa", TAG + " -- deleteByID," + e.toString());
		}
	}

	/**
	 * A null or empty list returns false before the database is touched, the same result as a
	 * failed delete.
	 */
	public boolean deleteMultObject(List<T> objects, Class tClass){
		if (objects == null || objects.isEmpty()){
			return false;
		}
		try {
			manager.getDaoSession().getDao(tClass).deleteInTx(objects);
			return true;
		}catch (Exception e){
			AppLog.e("aaa", TAG + " -- deleteMultObject," + e.toString());
			return false;
		}
	}

	public void deleteObject(T object){
		try {
			AppLog.e("vvv", TAG + " -- delete");
			daoSession.delete(object);
		}catch (Exception e){
			AppLog.e("vvv", TAG + " -- deleteObject," + e.toString());
		}

	}

	/**
	 * No exception handling here or in queryById, so errors from getDao reach the caller.
	 */
	public String getTablename(Class tClass){
		return daoSession.getDao(tClass).getTablename();
	}

	/**
	 * Inserts all objects in one transaction. runInTx rolls back and rethrows if the runnable
	 * throws, so with three objects where the second insert fails, none remain and the method
	 * returns false.
	 */
	public boolean insertMultObject(final List<T> objects){
		if (objects == null || objects.isEmpty()){
			return false;
		}
		try {
			manager.getDaoSession().runInTx(new Runnable(){
				@Override
				public void run(){
					Iterator<T> iterator = objects.iterator();
					while (iterator.hasNext()){
						T t = iterator.next();
						manager.getDaoSession().insert(t);
					}
				}
			});
			return true;
		}catch (Exception e){
			AppLog.e("aaa", TAG + " -- insertMultObject," + e.toString());
			return false;
		}

	}

	/**
	 * True only when the insert finished; any exception is logged and gives false.
	 */
	public boolean insertObject(T object){
		try {
			manager.getDaoSession().insert(object);
			return true;
		}catch (Exception e){
			AppLog.e("aaa", TAG + " -- insertObject," + e.toString());
			return false;
		}
	}

	/**
	 * Loads by SQLite rowid and casts to T unchecked; if tClass maps to another entity type, the
	 * mismatch surfaces only where the caller uses the result as T.
	 */
	public T queryById(long id, Class tClass){
		return (T) daoSession.getDao(tClass).loadByRowId(id);
	}

	/**
	 * greenDAO appends where after its own SELECT of the table and binds params to ? placeholders
	 * in order. null comes back both when no DAO is found and on any exception, so callers must
	 * check for null, which differs from an empty list.
	 */
	public List<T> queryObject(Class tClass, String where, String... params){
		try {
			if (daoSession.getDao(tClass) == null){
				return null;
			}
			return (List<T>) daoSession.getDao(tClass).queryRaw(where, params);
		}catch (Exception e){
			AppLog.e("aaa", TAG + " -- queryObject," + e.toString());
			return null;
		}
	}

	/**
	 * Same transactional pattern as insertMultObject, but empty input and failures both end
	 * silently with no result.
	 */
	public void updateMultObject(final List<T> objects, Class tClass){
		if (objects == null || objects.isEmpty()){
			return;
		}
		try {
			daoSession.runInTx(new Runnable(){
				@Override
				public void run(){
					Iterator<T> iterator = objects.iterator();
					while (iterator.hasNext()){
						T t = iterator.next();
						daoSession.update(t);
					}
				}
			});
		}catch (Exception e){
			AppLog.e("aaa", TAG + " -- updateMultObject," + e.toString());
		}
	}

	public void updateObject(T object){
		if (object == null){
			return;
		}
		try {
			manager.getDaoSession().update(object);
		}catch (Exception e){
			AppLog.e("aaa", TAG + " -- updateObject," + e.toString());
		}

	}

	/**
	 * Only the map's values are inserted; keys are ignored, and the insert order follows HashMap
	 * iteration, which is unspecified.
	 */
	public boolean insertMultObject(final HashMap<String, T> map){
		if (map == null || map.isEmpty()){
			return false;
		}
		try {
			manager.getDaoSession().runInTx(new Runnable(){
				@Override
				public void run(){
					Iterator<T> iterator = map.values().iterator();
					while (iterator.hasNext()){
						T t = iterator.next();
						manager.getDaoSession().insert(t);
					}
				}
			});
			return true;
		}catch (Exception e){
			AppLog.e("aaa", TAG + " -- insertMultObject," + e.toString());
			return false;
		}

	}
}
