/*
 * Wraps one xUtils DbUtils handle and offers insert, update, delete and query calls over the app's
 * local tables: contacts, images, orders, order goods and secretary entries. addTable must run
 * first; it opens the database and creates the tables, and until then db is null. Most methods
 * first check that the entity's table exists and return quietly or return null when it does not.
 * Many of them catch and log failures even though they declare DbException, so callers often learn
 * of an error only from the log. Order helpers look a row up by orderid, change it, and write the
 * whole row back.
 */
package com.raldaro.helper.db;

import android.content.Context;
import android.util.Log;

import com.raldaro.helper.MyApplication;
import com.raldaro.helper.bean.ImageBean;
import com.raldaro.helper.bean.OrderInfoBean;
import com.raldaro.helper.bean.OrderInfoGoodsBean;
import com.raldaro.helper.bean.SecretaryBean;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.utils.AbLogUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfoBuilder;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * 数据库的操作
 * 
 */
public class DatabaseHelper {

	/**
	 * Public and static, so code can read or replace it directly, not only through getInstance.
	 */
	public static DatabaseHelper databaseHelper;

	/**
	 * Creates the instance on the first call and returns that same one afterwards. Creating it
	 * does not open the database.
	 */
	public static DatabaseHelper getInstance() {
		if (databaseHelper == null) {
			databaseHelper = new DatabaseHelper();
		}
		return databaseHelper;
	}

	public void closeDb() {
		db.close();
	}

	/**
	 * Read only when addTable runs, so changing it afterwards does not affect an already open
	 * handle.
	 */
	public static String db_name = "helper";

	public static final String TAG = "com.raldaro.helper";
	private DbUtils db;
	private MyApplication myApplication = MyApplication.getInstance();

	public DbUtils getDb() {
		return db;
	}

	/**
	 * Opens database "helper" at schema version 3, with transactions allowed and debug logging on,
	 * and stores the handle in db before creating any table. If table creation throws, the error
	 * is only printed, and db stays set with some tables possibly missing.
	 */
	public void addTable(Context context) {
		DbUtils.DaoConfig config = new DbUtils.DaoConfig(context);
		config.setDbName(db_name);
		config.setDbVersion(3);
		db = DbUtils.create(config);
		db.configAllowTransaction(true);
		db.configDebug(true);
		try {
			db.createTableIfNotExist(SystemContactBean.class);
			db.createTableIfNotExist(ImageBean.class);
			db.createTableIfNotExist(OrderInfoBean.class);
			db.createTableIfNotExist(OrderInfoGoodsBean.class);
			db.createTableIfNotExist(SecretaryBean.class);

		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 插入一条记录
	 */
	public void save(Object obj) throws DbException {
		// Does no table check and catches nothing, so any DbException reaches the caller.
		db.execNonQuery(SqlInfoBuilder.buildInsertSqlInfo(db,obj));
	}

	/**
	 * 批量存储
	 */
	public void saveAll(List<?> objList) throws DbException {
		// A null or empty list does nothing. The first failing insert ends the loop and is only
		// logged, so the objects after it are not inserted.
		if(objList==null||objList.size()==0){
			return;
		}
		try {
			for(Object obj:objList){
				db.execNonQuery(SqlInfoBuilder.buildInsertSqlInfo(db,obj));
			}
		}catch (Exception e){
			e.printStackTrace();
			Log.e(TAG,e.getMessage());
		}
	}

	/**
	 * 判断一个联系人是否存在（某几个字段）
	 */
	public SystemContactBean isExistContact(String phoneNum,String desplayName){
		// Needs both phoneNum and desplayName to match. A missing table, no match and a query
		// error all give the same null.
		try {
			if (db.tableIsExist(SystemContactBean.class)) {
				Selector selecter = Selector.from(SystemContactBean.class).where("phoneNum","=",phoneNum)
						.and(WhereBuilder.b("desplayName","=",desplayName));
				SystemContactBean obj = db.findFirst(selecter);
				if (obj!=null){
					return obj;
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Added to the clock time so that two contacts saved in the same millisecond still get
	 * different uuids. It is never reset while this instance lives.
	 */
	private int uuidIndex = 0;

	/**
	 * 添加联系人
	 * @return
	 */
	public int saveContact(SystemContactBean localBean) {
		int result = 0;
		try {
			if (db.tableIsExist(SystemContactBean.class)) {
				// Concatenates as strings, not sums: clock value 1000 with counter 7 gives
				// "10007". The uuid is set on the bean before save, so the stored row carries it.
				String uuid = System.currentTimeMillis()+""+(uuidIndex++);
				localBean.setUuid(uuid);
				save(localBean);
					// Reached only if save did not throw. The result stays 0 when the table is
					// missing or the insert fails.
					result = 1;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 保存或更新一条记录
	 * @param obj
	 */
	public void saveOrUpdate(Object obj) {
		try {
			// Failures here are logged, not thrown, so the caller cannot tell whether the row was
			// written.
			db.saveOrUpdate(obj);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG,e.getMessage());
		}
	}

	public void deleteById(Class<?> clazz, Object id) throws DbException {
		// The existence check is outside the try, so its DbException reaches the caller, while a
		// failing delete is only logged. Most methods below follow the same pattern.
		if(!db.tableIsExist(clazz)){
			return;
		}
		try {
			db.execNonQuery(SqlInfoBuilder.buildDeleteSqlInfo(db,clazz,id));
		}catch (Exception e){
			e.printStackTrace();
			Log.e(TAG,e.getMessage());
		}
	}

	public void delete(Object entity) throws DbException {
		if(!db.tableIsExist(entity.getClass())){
			return;
		}
		try {
			db.execNonQuery(SqlInfoBuilder.buildDeleteSqlInfo(db,entity));
		}catch (Exception e){
			e.printStackTrace();
			Log.e(TAG,e.getMessage());
		}
	}

	public void delete(Class<?> clazz, WhereBuilder whereBuilder) throws DbException {
		if(!db.tableIsExist(clazz)){
			return;
		}
		try {
			db.execNonQuery(SqlInfoBuilder.buildDeleteSqlInfo(db,clazz,whereBuilder));
		}catch (Exception e){
			e.printStackTrace();
			Log.e(TAG,e.getMessage());
		}
	}

	public void deleteAll(List<?> entities) throws DbException {
		if(entities==null||entities.size()==0){
			return;
		}
		// Only the first element's class is checked, so a mixed list is deleted as if every entity
		// had that table.
		if(!db.tableIsExist(entities.get(0).getClass())){
			return;
		}
		try {
			for(Object entity:entities){
				db.execNonQuery(SqlInfoBuilder.buildDeleteSqlInfo(db,entity));
			}
		}
		catch (Exception e){
			e.printStackTrace();
			Log.e(TAG,e.getMessage());
		}
	}

	public void deleteAll(Class<?> clazz) throws DbException {
		// Passes a null where clause to delete(Class, WhereBuilder) and leaves its meaning to
		// SqlInfoBuilder.
		delete(clazz, null);
	}

	public <T> T findById(Class<T> clazz,Object id) throws DbException {
		if(!db.tableIsExist(clazz)){
			return null;
		}
		try {
			// A null result can mean a missing table, no row or a caught error; this method does
			// not tell them apart.
			return db.findById(clazz,id);
		}catch (Exception e){
			e.printStackTrace();
			Log.e(TAG,e.getMessage());
		}
		return null;
	}

	public <T> List<T> findAll(Class<T> clazz){
		try {
			if(db.tableIsExist(clazz)){
				return db.findAll(clazz);
			}
		}catch (Exception e){
			e.printStackTrace();
			Log.e(TAG,e.getMessage());
		}
		return null;
	}

	public <T> List<T> findWhere(Class<T> clazz, WhereBuilder whereBuilder){
		try {
			if(db.tableIsExist(clazz)){
				return db.findAll(Selector.from(clazz).where(whereBuilder));
			}
		}
		catch (Exception e){
			e.printStackTrace();
			Log.e(TAG,e.getMessage());
		}
		return null;
	}
	/**
	 * The whole list is passed as the comparison value. Note the argument order: the method takes
	 * value, then operator, then field, but where() receives them as field, operator, value.
	 */
	public List<?> findWhere(Class<?> clazz, List<String>value,String com,String field){
		try {
			if(db.tableIsExist(clazz)){
				return db.findAll(Selector.from(clazz).where(field,com,value));
			}
		}
		catch (Exception e){
			e.printStackTrace();
			Log.e(TAG,e.getMessage());
		}
		return null;
	}
	
	public List<?> findWhere(Class<?> clazz, String value,String com,String field){
		try {
			if(db.tableIsExist(clazz)){
				return db.findAll(Selector.from(clazz).where(field,com,value));
			}
		}
		catch (Exception e){
			e.printStackTrace();
			Log.e(TAG,e.getMessage());
		}
		return null;
	}

	public void update(Object entity) throws DbException {
		if (db.tableIsExist(entity.getClass())) {
			try{
				db.execNonQuery(SqlInfoBuilder.buildUpdateSqlInfo(db,entity));
			}
			catch (Exception e){
				e.printStackTrace();
				Log.e(TAG,e.getMessage());
			}
		}
	}

	/**
	 * Unlike the plain update, the table check here is inside the try, so a failing check is
	 * logged instead of thrown.
	 */
	public void update(Object entity, String... updateColumnNames) throws DbException {
		try{
			if (db.tableIsExist(entity.getClass())) {
				db.execNonQuery(SqlInfoBuilder.buildUpdateSqlInfo(db,entity,updateColumnNames));
			}
		}
		catch (Exception e){
			e.printStackTrace();
			Log.e(TAG,e.getMessage());
		}
	}

	public void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames) throws DbException {
		if (db.tableIsExist(entity.getClass())) {
			try{
				db.execNonQuery(SqlInfoBuilder.buildUpdateSqlInfo(db,entity,whereBuilder,updateColumnNames));
			}
			catch (Exception e){
				e.printStackTrace();
				Log.e(TAG,e.getMessage());
			}
		}
	}

	/**
	 * This overload has no catch, so a failing update stops the loop and the exception reaches the
	 * caller.
	 */
	public void updateAll(List<?> entities) throws Exception {
		if(entities==null||entities.size()==0){
			return;
		}
		if (db.tableIsExist(entities.get(0).getClass())) {
			for(Object entity:entities){
				db.execNonQuery(SqlInfoBuilder.buildUpdateSqlInfo(db,entity));
			}
		}
	}

	public void updateAll(List<?> entities, String... updateColumnNames) throws DbException {
		if(entities==null||entities.size()==0){
			return;
		}
		if (db.tableIsExist(entities.get(0).getClass())) {
			try{
				for(Object entity:entities){
					db.execNonQuery(SqlInfoBuilder.buildUpdateSqlInfo(db,entity,updateColumnNames));
				}
			}
			catch (Exception e){
				e.printStackTrace();
				Log.e(TAG,e.getMessage());
			}
		}
	}

	public void updateAll(List<?> entities, WhereBuilder whereBuilder, String... updateColumnNames) throws DbException {
		if(entities==null||entities.size()==0){
			return;
		}
		if (db.tableIsExist(entities.get(0).getClass())) {
			try{
				for(Object entity:entities){
					db.execNonQuery(SqlInfoBuilder.buildUpdateSqlInfo(db,entity,whereBuilder,updateColumnNames));
				}
			}
			catch (Exception e){
				e.printStackTrace();
				Log.e(TAG,e.getMessage());
			}
		}
	}


	/**
	 * 订单操作
	 */
	/**
	 * 添加一个订单
	 * @param obj
	 */
	public void addOrder(Object obj) throws DbException {
		// The same insert as save, with no table check.
		db.execNonQuery(SqlInfoBuilder.buildInsertSqlInfo(db,obj));
	}

	/**
	 * 更新系统联系人
	 * @param contactBean
	 * @throws DbException
	 */
	public void updateSystemContact(SystemContactBean contactBean) throws DbException{
		// Logs through AbLogUtils rather than Log, unlike the other update methods.
		if (db.tableIsExist(contactBean.getClass())) {
			try{
				db.execNonQuery(SqlInfoBuilder.buildUpdateSqlInfo(db,contactBean));
			}
			catch (Exception e){
				e.printStackTrace();
				AbLogUtils.e(TAG,e.getMessage());
			}
		}
	}
	/**
	 * 更新一个订单
	 * @param orderInfoBean
	 */
	public void updateOrder(OrderInfoBean orderInfoBean) throws DbException {
		if (db.tableIsExist(orderInfoBean.getClass())) {
			try{
				String orderid = orderInfoBean.orderid;
				// Ordering by id makes findFirst take the lowest-id row when several share an
				// orderid. Its id is copied into the incoming bean, so the full-row update below
				// targets that stored row.
				Selector selecter = Selector.from(OrderInfoBean.class).where("orderid","=",orderid).orderBy("id");
				OrderInfoBean mBean = db.findFirst(selecter);
				orderInfoBean.id = mBean.id;
				db.execNonQuery(SqlInfoBuilder.buildUpdateSqlInfo(db,orderInfoBean));
			}
			catch (Exception e){
				e.printStackTrace();
				Log.e(TAG,e.getMessage());
			}
		}
	}

	/**
	 * Does not check that the table exists. It returns null only when the query throws; otherwise
	 * the rows come back in ascending id order.
	 */
	public List getAllOrder(String uid,String type){
		List<OrderInfoBean> listH = null;
		try {
			Selector selecter = Selector.from(OrderInfoBean.class).where("uid", "=", uid).and(WhereBuilder.b("type","=",type)).orderBy("id");;
			listH = db.findAll(selecter);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return listH;
	}

	public List getAllGoodsOrder(String orderid){
		List<OrderInfoGoodsBean> listH = null;
		try {
			Selector selecter = Selector.from(OrderInfoGoodsBean.class).where("orderid", "=", orderid).orderBy("id");;
			listH = db.findAll(selecter);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return listH;
	}

	/**
	 * Deletes only the first matching row; any other rows with the same orderid stay. Query errors
	 * are printed and not rethrown.
	 */
	public void deleteOrderByOrderid(Context context, String orderid) throws DbException {
		OrderInfoBean mBean = null;
		try {
			Selector selecter = Selector.from(OrderInfoBean.class).where("orderid", "=", orderid).orderBy("id");
			mBean = db.findFirst(selecter);
			if(mBean!=null){
				db.delete(mBean);
				AbLogUtils.i(TAG,"删除成功:"+orderid);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	 
	/**
	 * Compares the id column with the given string. Only the lowest-id match is deleted, and no
	 * match does nothing.
	 */
	public void deleteContactById(String id) throws DbException{
		SystemContactBean mBean = null;
		try {
			Selector selecter = Selector.from(SystemContactBean.class).where("id", "=", id).orderBy("id");
			mBean = db.findFirst(selecter);
			if(mBean!=null){
				db.delete(mBean);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 根据contactid查找本地联系人
	 * @return
	 */
	public SystemContactBean findContactById(String id){
		SystemContactBean mBean = null;
		try {
			// The id column is matched with a string argument, the same as in deleteContactById.
			Selector selecter = Selector.from(SystemContactBean.class).where("id", "=", id).orderBy("id");
			mBean = db.findFirst(selecter);
			if(mBean!=null){
				return mBean;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * 根据orderid查找订单
	 * @return
	 */
	public OrderInfoBean findOrderByOrderid(String orderid) throws DbException {
		try {
			// Catches every Exception, so a null return may also mean the query failed.
			Selector selecter = Selector.from(OrderInfoBean.class).where("orderid","=",orderid).orderBy("id");
			OrderInfoBean obj = db.findFirst(selecter);
			if (obj!=null){
				return obj;
			}
		}
		catch (Exception e){
			e.printStackTrace();
			Log.e(TAG,e.getMessage());
		}
		return null;
	}

	public void updateOrderWithConfirm(final String orderid) throws DbException {
		AbLogUtils.i(TAG,"orderid==============:"+orderid);
		try {
			Selector selecter = Selector.from(OrderInfoBean.class).where("orderid","=",orderid).orderBy("id");
			OrderInfoBean mBean = db.findFirst(selecter);
			if(mBean!=null){
				// Marks the order confirmed with the string "1" and writes every column of the row
				// back, not just isConfirm.
				mBean.isConfirm  ="1";
				db.execNonQuery(SqlInfoBuilder.buildUpdateSqlInfo(db,mBean));
			}else{
				AbLogUtils.i(TAG,"没有这个订单======================");
			}
		}
		catch (Exception e){
			e.printStackTrace();
			Log.e(TAG,e.getMessage());
		}

	}

	public void updateOrderWithCheck(final String orderid) throws DbException {
		AbLogUtils.i(TAG,"orderid==============:"+orderid);
		try {
			Selector selecter = Selector.from(OrderInfoBean.class).where("orderid","=",orderid).orderBy("id");
			OrderInfoBean mBean = db.findFirst(selecter);
			if(mBean!=null){
				// Same flow as updateOrderWithConfirm, but sets isCheck. A missing orderid is
				// logged and the call returns normally.
				mBean.isCheck  ="1";
				db.execNonQuery(SqlInfoBuilder.buildUpdateSqlInfo(db,mBean));
			}else{
				AbLogUtils.i(TAG,"没有这个订单======================");
			}
		}
		catch (Exception e){
			e.printStackTrace();
			Log.e(TAG,e.getMessage());
		}


	}

	public void deleteContactForApp(Context context, SystemContactBean bean){
		// The bean's DBId is turned into a string and matched against the id column. The stored
		// row is fetched again and deleted instead of the bean that was passed in.
		String id = bean.getDBId()+"";
		SystemContactBean mBean = null;
		try {
			Selector selecter = Selector.from(SystemContactBean.class).where("id", "=", id).orderBy("id");
			mBean = db.findFirst(selecter);
			if(mBean!=null){
				db.delete(mBean);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
