/*
 * Integration test that starts the embedded container and prepares an H2 file database in
 * auto-server mode. It sends XML request messages to the queue over the in-VM broker, then polls
 * the tables until the expected rows appear. enviar builds and sends one message and returns its
 * JMS id. esperar repeats a count query until that count is reached or it gives up.
 */
package cat.gencat.justicia.sse.mdb;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.BeforeClass;
import org.junit.Test;

public class SSEMDBBeanTest {

	private static Connection db;

	@BeforeClass
	public static void iniciar() throws Exception {
		SSEMDBMain.iniciar();
		// AUTO_SERVER lets this connection and the container's data source open the same database
		// file at the same time.
		db = DriverManager.getConnection("jdbc:h2:./target/sse;AUTO_SERVER=TRUE");
		db.createStatement().execute("RUNSCRIPT FROM 'classpath:sse.sql'");
		// Clearing old request rows keeps the second test's count, which filters only on action 7,
		// from seeing rows left by earlier runs.
		db.createStatement().execute("DELETE FROM SSETB_SIGNATURA_PETICIO");
	}

	@Test
	public void peticioAmbDuesAccionsAcabaFinalitzada() throws Exception {
		String jmsId = enviar(1, 2);
		// The join requires each FINALITZADA row to match its PSIS call on both the call id and
		// the action.
		assertEquals(2, esperar("SELECT COUNT(*) FROM SSETB_SIGNATURA_PETICIO P JOIN SSETB_CRIDA_PSIS C ON C.ID_CRIDA = P.ID_CRIDA"
				+ " AND C.ID_ACCIO = P.ID_ACCIO WHERE P.ESTAT = 'FINALITZADA' AND P.JMS_ID = '" + jmsId + "'", 2));
	}

	@Test
	public void errorProvocatAbansDelPas3QuedaRegistrat() throws Exception {
		// With failMode set to ERRSSEMDB03, the test expects an ERROR row coded ERRSSEMDB02 whose
		// detail contains the ERRSSEMDB03 text.
		String failMode = "UPDATE SSETB_PROPIETAT SET VALOR = '%s' WHERE CODI = 'sse.constants.mdb.failMode'";
		db.createStatement().execute(String.format(failMode, "ERRSSEMDB03"));
		try {
			enviar(7);
			assertEquals(1, esperar("SELECT COUNT(*) FROM SSETB_SIGNATURA_PETICIO WHERE ID_ACCIO = 7 AND ESTAT = 'ERROR'"
					+ " AND CODI_ERROR = 'ERRSSEMDB02' AND DETALL_ERROR LIKE '%ERRSSEMDB03%'", 1));
		} finally {
			// The reset runs in finally so that a failed assertion cannot leave the fail mode on
			// for later tests.
			db.createStatement().execute(String.format(failMode, "NO"));
		}
	}

	private static String enviar(int... idsAccions) throws Exception {
		String xml = "";
		for (int idAccio : idsAccions) {
			xml += "<idsAccionsActuals>" + idAccio + "</idsAccionsActuals>";
		}
		// create=false joins the broker that the container already started instead of creating a
		// new one in this JVM.
		ActiveMQConnection connexio = (ActiveMQConnection) new ActiveMQConnectionFactory("vm://localhost?create=false").createConnection();
		Session sessio = connexio.createSession(false, Session.AUTO_ACKNOWLEDGE);
		TextMessage missatge = sessio.createTextMessage("<xml-fragment>" + xml + "</xml-fragment>");
		missatge.setStringProperty("MODUL_DESTI", "SSE");
		missatge.setStringProperty("OPERACIO", "sseJmsPeticioEnProces");
		sessio.createProducer(sessio.createQueue("jms/EJCAT_DQueue")).send(missatge);
		connexio.close();
		// send assigns the message id, so it can only be read after sending.
		return missatge.getJMSMessageID();
	}

	private static int esperar(String sql, int esperat) throws Exception {
		int trobat = 0;
		// Polls at most 100 times at 100 ms, about 10 seconds. The last count is returned so that
		// assertEquals shows it on timeout.
		for (int i = 0; i < 100 && trobat < esperat; i++) {
			Thread.sleep(100);
			ResultSet rs = db.createStatement().executeQuery(sql);
			rs.next();
			trobat = rs.getInt(1);
		}
		return trobat;
	}
}
