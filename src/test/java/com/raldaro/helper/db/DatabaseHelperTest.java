/*
 * Exercises the DatabaseHelper that MyApplication creates at startup, storing contacts, orders and
 * secretary notes and reading them back through its helpers and xUtils queries.
 */
package com.raldaro.helper.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raldaro.helper.MyApplication;
import com.raldaro.helper.bean.OrderInfoBean;
import com.raldaro.helper.bean.SecretaryBean;
import com.raldaro.helper.bean.SystemContactBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * 应用启动后的本地数据库：联系人、订单、小秘书标签的存取（issue 4）
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	@Test
	public void contactIsStoredAndFound() throws Exception {
		DatabaseHelper helper = MyApplication.databaseHelper;
		SystemContactBean bean = new SystemContactBean();
		bean.setDesplayName("张三");
		bean.setPhoneNum("13800000001,13800000002");
		bean.setUserid(7);
		bean.setContactId(12L);
		bean.setDatetype(1);
		bean.setTimebucket("1990-5-10");
		// Saving one new contact returns 1.
		assertEquals(1, helper.saveContact(bean));

		// The user id is matched as the string "7"; the contact was saved with userid 7.
		List<SystemContactBean> mine = helper.findWhere(SystemContactBean.class, WhereBuilder.b("userid", "==", "7"));
		assertEquals(1, mine.size());
		SystemContactBean read = mine.get(0);
		assertTrue(read.getDBId() > 0);
		assertEquals("13800000001,13800000002", read.getPhoneNum());
		assertEquals(12L, read.getContactId());
		// The saved row gets a positive id, and the phone list, contact id and uuid survive the
		// round trip.
		assertEquals(bean.getUuid(), read.getUuid());

		// The lookup matches the whole stored phone string together with the name, so one number
		// from the list finds nothing.
		assertNotNull(helper.isExistContact("13800000001,13800000002", "张三"));
		assertNull(helper.isExistContact("13800000001", "张三"));
		// datetype != 0 selects the contacts that have a birthday; this one is solar (type 1).
		List<SystemContactBean> birthdays = helper.getDb().findAll(Selector.from(SystemContactBean.class)
				.where(WhereBuilder.b("datetype", "!=", 0)));
		assertEquals("1990-5-10", birthdays.get(0).getTimebucket());

		read.setDesplayName("张三丰");
		helper.updateSystemContact(read);
		// findContactById takes the id as a string, while findById takes it as a number; both see
		// the update.
		assertEquals("张三丰", helper.findContactById(read.getDBId() + "").getDesplayName());
		assertEquals("张三丰", helper.findById(SystemContactBean.class, read.getDBId()).getDesplayName());
		read.setMail("zsf@example.com");
		// Passing the column name "mail" writes that column.
		helper.update(read, "mail");
		assertEquals("zsf@example.com", helper.findContactById(read.getDBId() + "").getMail());
		helper.deleteContactForApp(null, read);
		// After deletion the table is empty, since this was its only contact.
		assertEquals(0, helper.findAll(SystemContactBean.class).size());
	}

	@Test
	public void orderIsStoredAndConfirmed() throws Exception {
		DatabaseHelper helper = MyApplication.databaseHelper;
		OrderInfoBean order = new OrderInfoBean();
		order.uid = "7";
		order.type = "1";
		order.orderid = "A100";
		order.name = "李四";
		order.date = "2024-03-05";
		helper.addOrder(order);

		// Orders are filtered by uid and type, so type "2" finds none.
		List<OrderInfoBean> orders = helper.getAllOrder("7", "1");
		assertEquals(1, orders.size());
		assertEquals("李四", orders.get(0).name);
		assertEquals(0, helper.getAllOrder("7", "2").size());

		helper.updateOrderWithConfirm("A100");
		// Confirming an order sets isConfirm to "1"; after deletion the lookup returns null.
		assertEquals("1", helper.findOrderByOrderid("A100").isConfirm);
		helper.deleteOrderByOrderid(null, "A100");
		assertNull(helper.findOrderByOrderid("A100"));
	}

	@Test
	public void secretaryNoteIsStoredAndRead() {
		DatabaseHelper helper = MyApplication.databaseHelper;
		SecretaryBean note = new SecretaryBean();
		note.setId("1700000000000");
		note.setUserid("7");
		note.setContent("交房租");
		note.setTimebucket("2024-3-5");
		note.setDatetime("09:30");
		note.setRepetitiondays(0);
		// Saving twice with the same id overwrites the first row, leaving one note with the new
		// content and the same time.
		helper.saveOrUpdate(note);
		note.setContent("交水电费");
		helper.saveOrUpdate(note);

		List<SecretaryBean> notes = helper.findAll(SecretaryBean.class);
		assertEquals(1, notes.size());
		assertEquals("交水电费", notes.get(0).getContent());
		assertEquals("09:30", notes.get(0).getDatetime());
	}
}
