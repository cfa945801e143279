/*
 * Stand-in for the host's part of the start: boots the embedded EJB container with the project's descriptor,
 * sends each "query <channel> <sender> <code> <content...>" line of standard input to the bean's queue, and
 * hands "alert <alertId> <userId> [name=value ...]" and "batch <alertId> <user,user,...> [name=value ...]" lines
 * to one AlertController, as a scheduler would.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

import javax.ejb.embeddable.EJBContainer;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.naming.InitialContext;

import controller.AlertController;
import tasks.message.AlertInterface;
import tasks.message.AlertRequest;
import tasks.message.QueryMessage;

public class Start {

	static final String QUEUE = "DIFTasksQueue";
	static ConnectionFactory factory;
	static Queue queue;

	static EJBContainer boot() throws Exception {
		System.setProperty("org.apache.activemq.SERIALIZABLE_PACKAGES", "java.lang,java.util,tasks.message");
		Properties properties = new Properties();
		properties.put("Default JMS Resource Adapter", "new://Resource?type=ActiveMQResourceAdapter");
		properties.put("Default JMS Resource Adapter.BrokerXmlConfig", "broker:(vm://localhost)?useJmx=false&persistent=false");
		properties.put("Default JMS Resource Adapter.ServerUrl", "vm://localhost");
		properties.put("QueueFactory", "new://Resource?type=javax.jms.ConnectionFactory");
		properties.put(QUEUE, "new://Resource?type=javax.jms.Queue");
		properties.put(QUEUE + ".destination", QUEUE);
		EJBContainer container = EJBContainer.createEJBContainer(properties);
		factory = (ConnectionFactory) new InitialContext().lookup("openejb:Resource/QueueFactory");
		queue = (Queue) new InitialContext().lookup("openejb:Resource/" + QUEUE);
		return container;
	}

	/** Sends the message to the bean's queue and waits until the bean has handled it (its delivery is acknowledged). */
	static void send(QueryMessage message) throws Exception {
		try (Connection connection = factory.createConnection()) {
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageProducer producer = session.createProducer(queue);
			producer.send(session.createObjectMessage(message));
			connection.start();
			while (session.createBrowser(queue).getEnumeration().hasMoreElements()) {
				Thread.sleep(50);
			}
		}
	}

	static String arg(String[] words, int index) {
		return index < words.length ? words[index] : null;
	}

	public static void main(String[] args) throws Exception {
		EJBContainer container = boot();
		AlertInterface alerts = new AlertController();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] words = line.trim().split("\\s+");
			HashMap<String, String> parameters = new HashMap<String, String>();
			for (int index = 3; index < words.length; index++) {
				String[] pair = words[index].split("=", 2);
				parameters.put(pair[0], arg(pair, 1));
			}
			try {
				if (words[0].equals("query")) {
					send(new QueryMessage(arg(words, 2), arg(words, 1), arg(words, 3), words.length > 4 ? String.join(" ", Arrays.copyOfRange(words, 4, words.length)) : null));
				} else if (words[0].equals("alert")) {
					AlertRequest request = new AlertRequest();
					request.setAlertId(arg(words, 1));
					request.setUserId(arg(words, 2));
					request.loadParameters(parameters);
					alerts.processAlert(request);
				} else if (words[0].equals("batch")) {
					alerts.processAlertBatch(arg(words, 1), arg(words, 2).split(","), parameters);
				}
			} catch (Exception e) {
				System.out.println(e);
			}
		}
		container.close();
	}
}
