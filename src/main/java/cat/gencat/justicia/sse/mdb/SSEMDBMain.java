/*
 * Starts an embedded EJB container whose default JMS adapter runs an in-process, non-persistent
 * ActiveMQ broker on port 61616, with message-driven activation on queue jms/EJCAT_DQueue. main
 * keeps the container running until Enter is read.
 */
package cat.gencat.justicia.sse.mdb;

import java.util.Properties;

import javax.ejb.embeddable.EJBContainer;

public class SSEMDBMain {

	public static EJBContainer iniciar() {
		// ActiveMQ deserializes object message bodies only from listed packages, so this must be
		// set before the container starts.
		System.setProperty("org.apache.activemq.SERIALIZABLE_PACKAGES", "java.lang,org.apache.xmlbeans,cat.gencat.justicia.sse");
		Properties properties = new Properties();
		properties.put("Default JMS Resource Adapter.BrokerXmlConfig", "broker:(tcp://localhost:61616)?useJmx=false&persistent=false");
		properties.put("Default MDB Container.FailOnUnknownActivationSpec", "false");
		properties.put("mdb.activation.destination", "jms/EJCAT_DQueue");
		return EJBContainer.createEJBContainer(properties);
	}

	public static void main(String[] args) throws Exception {
		EJBContainer container = iniciar();
		System.out.println("SSEMDBBean escolta a jms/EJCAT_DQueue; Enter l'atura");
		System.in.read();
		container.close();
	}
}
