/*
 * Drives AlertController directly, without the container, and checks what reaches
 * ConsolePlugin.SENT and the task_log table. Each test gets a fresh controller and an empty SENT
 * list. The helpers build requests from "name=value" strings and turn a thrown DIFException into
 * its code.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

import controller.AlertController;
import controller.exceptions.DIFException;
import model.msg.dao.Database;
import tasks.message.AlertRequest;
import tasks.message.ChannelMessage;

/** Alerts sent by AlertController on the data of stubs/sample.sql. */
public class AlertControllerTest {

	AlertController alerts;

	@Before
	public void clear() throws Exception {
		alerts = new AlertController();
		// SENT is static and shared, so otherwise an earlier test's messages would be counted.
		ConsolePlugin.SENT.clear();
	}

	static AlertRequest request(String alertId, String userId, String... parameters) {
		AlertRequest request = new AlertRequest();
		request.setAlertId(alertId);
		request.setUserId(userId);
		HashMap<String, String> values = new HashMap<String, String>();
		for (String parameter : parameters) {
			// Each parameter is split at "=", so "room=B2" gives room→B2. A value with a second
			// "=" keeps only its first piece, and a string without "=" throws.
			values.put(parameter.split("=")[0], parameter.split("=")[1]);
		}
		request.loadParameters(values);
		return request;
	}

	@Test
	public void sendsAlertOnEachChannelOfTheUser() throws Exception {
		alerts.processAlert(request("1", "1", "room=B2"));
		assertEquals(2, ConsolePlugin.SENT.size());
		for (ChannelMessage message : ConsolePlugin.SENT) {
			assertEquals("Alert 1", message.getSubject());
			assertEquals("User 1: {room=B2}", message.getBody());
		}
		// SampleAlert builds the body from the parameter map's toString, which gives {room=B2}.
		// The destination order follows the ORDER BY c.id in getAlertUserChannels.
		assertArrayEquals(new String[] { "911111111" }, ConsolePlugin.SENT.get(0).getDestinations());
		assertArrayEquals(new String[] { "ana@example.org" }, ConsolePlugin.SENT.get(1).getDestinations());
	}

	@Test
	public void batchSendsOneMessagePerPluginToTheUsersThatPassSkippingChannelsWithoutPlugin() throws Exception {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("room", "B2");
		alerts.processAlertBatch("1", new String[] { "1", "3", "4", "9" }, parameters);
		assertEquals(1, ConsolePlugin.SENT.size());
		assertArrayEquals(new String[] { "911111111", "ana@example.org", "joao@example.org" }, ConsolePlugin.SENT.get(0).getDestinations());
		// SampleAlert puts the request's user id into the body, so "User 0" shows that the batch
		// ran the logic with user id "0".
		assertEquals("User 0: {room=B2}", ConsolePlugin.SENT.get(0).getBody());
	}

	@Test
	public void discardedOrUndefinedAlertSendsNothing() throws Exception {
		alerts.processAlert(request("1", "1", "expired=true"));
		alerts.processAlert(request("2", "1"));
		// request(...) only builds a parameter map with expired=true here; its ids are not used.
		alerts.processAlertBatch("1", new String[] { "1" }, request("1", "0", "expired=true").getParameters());
		assertTrue(ConsolePlugin.SENT.isEmpty());
		// The undefined alert 2 sends nothing but still leaves an OK log row.
		assertEquals("OK", Database.one("SELECT status FROM task_log WHERE request = 'alert 2'", row -> row.getString(1)));
	}

	static int code(AlertRequest request) throws Exception {
		try {
			new AlertController().processAlert(request);
		} catch (DIFException e) {
			return e.getCode();
		}
		fail();
		return 0;
	}

	@Test
	public void missingIdsFailBeforeLoginAndUnknownAlertFailsAsTaskError() throws Exception {
		assertEquals(5, code(request(null, "1")));
		assertEquals(5, code(request("1", null)));
		// 8 is the code that UndefinedBusinessLogicException passes to DIFException.
		assertEquals(8, code(request("99", "1")));
	}
}
