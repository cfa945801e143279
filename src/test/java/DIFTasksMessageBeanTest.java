/*
 * Boots the embedded container once for the class and sends QueryMessages to the bean's queue
 * through Start.send, which returns once the queue is empty. Replies are read from
 * ConsolePlugin.SENT, which is emptied before each test. Refusals are compared with the bean's
 * user-message constants.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import javax.ejb.embeddable.EJBContainer;
import javax.jms.Connection;
import javax.jms.Session;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import controller.DIFTasksMessageBean;
import model.msg.dao.Database;
import tasks.message.QueryMessage;

/** Query messages sent to the bean's queue in the embedded container, on the data of stubs/sample.sql. */
public class DIFTasksMessageBeanTest {

	static EJBContainer container;

	@BeforeClass
	public static void boot() throws Exception {
		container = Start.boot();
	}

	@AfterClass
	public static void close() {
		container.close();
	}

	@Before
	public void clear() {
		ConsolePlugin.SENT.clear();
	}

	/**
	 * Expects exactly one reply whose first destination is the sender, and removes it so the next
	 * call starts from an empty list.
	 */
	static String reply(String channel, String sender, String code, String content) throws Exception {
		Start.send(new QueryMessage(sender, channel, code, content));
		assertEquals(1, ConsolePlugin.SENT.size());
		assertEquals(sender, ConsolePlugin.SENT.get(0).getDestinations()[0]);
		return ConsolePlugin.SENT.remove(0).getBody();
	}

	@Test
	public void answersQueryThroughChannelPluginAndLogsOk() throws Exception {
		// EchoQuery's body is the code, " for ", the sender, ": " and then the content.
		assertEquals("GRADES for 911111111: hello", reply("sms", "911111111", "GRADES", "hello"));
		// The log row is stored under user id '1', not the phone number, and MessageDIFContext
		// labels it "query GRADES".
		assertEquals("OK", Database.one("SELECT status FROM task_log WHERE user_id = '1' AND request = 'query GRADES'", row -> row.getString(1)));
	}

	@Test
	public void refusedQueryGetsUserMessageOfItsError() throws Exception {
		assertEquals(DIFTasksMessageBean.MENSAGEM_CODIGO_NAO_ESPECIFICADO, reply("sms", "911111111", null, null));
		assertEquals(DIFTasksMessageBean.MENSAGEM_ERRO_GENERICO, reply("sms", "900000000", "GRADES", null));
		assertEquals(DIFTasksMessageBean.MENSAGEM_ACESSO_SUSPENSO, reply("sms", "933333333", "GRADES", null));
		assertEquals(DIFTasksMessageBean.MENSAGEM_PERFIL_INVALIDO, reply("sms", "922222222", "GRADES", null));
		assertEquals(DIFTasksMessageBean.MENSAGEM_SUBSCRICAO_INVALIDA, reply("sms", "944444444", "GRADES", null));
		assertEquals(DIFTasksMessageBean.MENSAGEM_CANAL_CONSULTA_INDISPONIVEL, reply("email", "ana@example.org", "GRADES", null));
	}

	@Test
	public void pinMustLeadTheContentOfAQueryThatRequiresItElseTheMessageIsRolledBack() throws Exception {
		// With the PIN leading the content, the whole content is echoed back, PIN included.
		assertEquals("BALANCE for 911111111: 1234 now", reply("sms", "911111111", "BALANCE", "1234 now"));
		Start.send(new QueryMessage("911111111", "sms", "BALANCE", "1111 now"));
		Start.send(new QueryMessage("911111111", "sms", "BALANCE", "now"));
		Start.send(new QueryMessage("911111111", "sms", "BALANCE", null));
		// A wrong PIN, no PIN and null content all produce no reply.
		assertTrue(ConsolePlugin.SENT.isEmpty());
		try (Connection connection = Start.factory.createConnection()) {
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			connection.start();
			// The three refused messages end up on ActiveMQ's default dead-letter queue, which a
			// browser counts without consuming them.
			assertEquals(3, Collections.list(session.createBrowser(session.createQueue("ActiveMQ.DLQ")).getEnumeration()).size());
		}
	}
}
