/*
 * Receives JMS queue messages whose MODUL_DESTI property is 'SSE' and runs deferred signature
 * processing for those whose OPERACIO is sseJmsPeticioEnProces. onMessage first logs headers and
 * properties, then checks the message type and routing properties. processarSigDiferida turns the
 * payload into an SseJmsPeticioEnProces and converts its action ids to Integer. It then calls
 * signaturaBC.insertarCridaPsisAsincrona, and passes that result and the JMS message id to
 * insertarSignaturaPeticioMultipleFinalitzada. Any failure is recorded through
 * insertarSignaturaPeticioMultipleError with the current step's error code and stack trace, then
 * rethrown as JusticiaSystemException.
 */
package cat.gencat.justicia.sse.mdb;

import cat.gencat.justicia.sse.bc.ConfiguracioBC;
import cat.gencat.justicia.sse.bc.SignaturaBC;
import cat.gencat.justicia.sse.model.domain.signatures.sortida.PsaFinalitzaRetornDomainModel;
import cat.gencat.justicia.sse.model.xmlbeans.SseJmsPeticioEnProces;
import cat.gencat.justicia.sse.utils.ConstantsSSE;
import cat.gencat.justicia.utils.exception.JusticiaBusinessException;
import cat.gencat.justicia.utils.exception.JusticiaSystemException;
import cat.gencat.justicia.utils.interceptor.JusticiaSpringBeanInterceptor;
import cat.gencat.justicia.utils.logger.JusticiaLogger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.annotation.Resource;
import javax.ejb.ActivationConfigProperty;
import javax.ejb.MessageDriven;
import javax.ejb.MessageDrivenContext;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.interceptor.Interceptors;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@TransactionAttribute(TransactionAttributeType.SUPPORTS)
@TransactionManagement(TransactionManagementType.CONTAINER)
@MessageDriven(activationConfig = { 
		@ActivationConfigProperty(propertyName = "acknowledgeMode",    propertyValue = "Auto-acknowledge"),
		@ActivationConfigProperty(propertyName = "destinationType",    propertyValue = "javax.jms.Queue"), 
		@ActivationConfigProperty(propertyName = "connectionFactoryJndiName", propertyValue = "jms/EJCAT_ConnectionFactoryXA"),
		@ActivationConfigProperty(propertyName = "destinationJndiName",propertyValue = "jms/EJCAT_DQueue"),
		@ActivationConfigProperty(propertyName = "messageSelector",propertyValue = "MODUL_DESTI = 'SSE'")

})
@Interceptors({ JusticiaSpringBeanInterceptor.class })
@Component
public class SSEMDBBean implements MessageListener {

	// These two property names are left out of the property log loop.
	private static final String OIT_QUEUE_NAME = "OIT_QUEUE_NAME";
	private static final String OIT_CONNECTION_NAME = "OIT_CONNECTION_NAME";
	
	// The OPERACIO value that sends a message to processarSigDiferida; any other value is only
	// logged.
	private static final String OPERACIO_PROCES_SIG_DIF = "sseJmsPeticioEnProces";
	
	

	// The SSSS pattern pads milliseconds to four digits, so 45 ms prints as 0045.
	private final DateFormat df = new SimpleDateFormat("HH:mm:ss,SSSS");

	@Resource
	private MessageDrivenContext mdc;

	@Autowired
	private ConfiguracioBC configuracioBC;
	@Autowired
	private SignaturaBC signaturaBC;

	public void onMessage(Message inMessage) {

		JusticiaLogger.info(this.getClass(), "onMessage()");

		try {
			// Failures while reading properties for logging are only logged, so they never stop
			// processing.
			try {
				JusticiaLogger.info(this.getClass(), "getJMSMessageID() : " + inMessage.getJMSMessageID());
				
				Enumeration propertyNames = inMessage.getPropertyNames();
				while (propertyNames.hasMoreElements()) {
					Object e = propertyNames.nextElement();
					if (!String.valueOf(e).equals(OIT_QUEUE_NAME)
							&& !String.valueOf(e).equals(OIT_CONNECTION_NAME)) {
						JusticiaLogger.info(this.getClass(), e + " : "
								+ inMessage.getObjectProperty(String.valueOf(e)));
					}

				}

				JusticiaLogger.info(this.getClass(), "getJMSTimestamp() : " + df.format(new Date(inMessage.getJMSTimestamp())));
				// An expiration of 0, meaning no expiry, still prints as the epoch's time of day.
				JusticiaLogger.info(this.getClass(), "getJMSExpiration() : " + df.format(new Date(inMessage.getJMSExpiration())));

			} catch (Exception e) {
				JusticiaLogger.error(this.getClass(), "Error llegint propietats :" + e.getClass());

			}
			// Other message types are logged and returned from normally, with no exception.
			if (!(inMessage instanceof ObjectMessage) && !(inMessage instanceof TextMessage)) {
				JusticiaLogger.error(this.getClass(), "Message rebut de tipus desconegut: " + inMessage.getClass());
			} else {
				String modulDesti = inMessage.getStringProperty("MODUL_DESTI");
				String operacio = inMessage.getStringProperty("OPERACIO");
				// The selector already filters on MODUL_DESTI, but the check is repeated together
				// with OPERACIO.
				if ( "SSE".equals(modulDesti) 
					&& OPERACIO_PROCES_SIG_DIF.equals(operacio)) {
					processarSigDiferida(inMessage);
				} else {
					JusticiaLogger.error(this.getClass(), "MODUL_DESTI/OPERACIO DESCONEGUT: " + modulDesti + "/" + operacio);
				}
				
			}

		} catch (JMSException e) {
			JusticiaLogger.error(this.getClass(), e);
			// Only JMSExceptions from the routing block get here, since the logging block catches
			// its own.
			throw new JusticiaSystemException(e);
		} 
		

	}
	

	

	private void processarSigDiferida(Message message) {
		Integer[] idsAccionsActuals = null;
		String codiError = null;
		try {
			// If reading this property fails, the catch runs with codiError and idsAccionsActuals
			// still null.
			String failStep = configuracioBC.getPropietat("sse.constants.mdb.failMode").getValue();

			// codiError always holds the code of the step in progress, so the catch reports where
			// processing stopped.
			codiError = "ERRSSEMDB01";

			SseJmsPeticioEnProces peticioEnProces = null;
			if (message instanceof ObjectMessage  ) {
				ObjectMessage objectMessage = (ObjectMessage) message;
				if (objectMessage.getObject() instanceof SseJmsPeticioEnProces) {
					peticioEnProces = (SseJmsPeticioEnProces) objectMessage.getObject();
				} else if (objectMessage.getObject() instanceof String) {
					// A String payload is parsed as the XML form of the request.
					peticioEnProces = SseJmsPeticioEnProces.Factory.parse((String) objectMessage.getObject());
				} else {
					throw new JusticiaSystemException(null, "1",	"Error al recuperar el document - classe no reconeguda",
							null);
				}
				
			}else {
				// This cast holds because onMessage calls this method only for an ObjectMessage or
				// a TextMessage.
				TextMessage textMessage = (TextMessage) message;
				peticioEnProces = SseJmsPeticioEnProces.Factory.parse(textMessage.getText());
			}
			if (peticioEnProces != null) {
				JusticiaLogger.info(this.getClass(),"processarSigDiferida(): peticioEnProces=" + peticioEnProces.xmlText());
			}
			
			BigInteger[] ids = peticioEnProces.getIdsAccionsActualsArray();
			// intValue keeps only the low 32 bits, so an id above Integer.MAX_VALUE wraps.
			idsAccionsActuals = new Integer[ids.length];
			for (int i = 0; i < idsAccionsActuals.length; i++) {
				idsAccionsActuals[i] = ids[i].intValue();
			}

			// If failStep is ERRSSEMDB01, the exception is thrown here, after parsing but before
			// any business call.
			codiError = validaErrorProvocat(codiError, failStep);

			// If failStep is ERRSSEMDB02, the first check passes and this one throws, so
			// insertarCridaPsisAsincrona never runs.
			codiError = validaErrorProvocat("ERRSSEMDB02", failStep);

			List<PsaFinalitzaRetornDomainModel>  psaRetorn = signaturaBC.insertarCridaPsisAsincrona(idsAccionsActuals);
			
			codiError = validaErrorProvocat("ERRSSEMDB03", failStep);
			
			// The JMS message id is stored with the finished request.
			signaturaBC.insertarSignaturaPeticioMultipleFinalitzada(idsAccionsActuals, psaRetorn, message.getJMSMessageID());

		} catch (Exception ex) {

			JusticiaLogger.error(this.getClass(), ConstantsSSE.missatgeError(codiError));
			JusticiaLogger.error(this.getClass(), ex);

			try {
				
				// idsAccionsActuals is null here when the failure happened before the id
				// conversion.
				signaturaBC.insertarSignaturaPeticioMultipleError(idsAccionsActuals, codiError,getStackTrace(ex));

			} catch (JusticiaBusinessException e) {
				// Only a JusticiaBusinessException from recording the error is caught; it is
				// logged under ERRSSEMDB07 and the original error is still rethrown below.
				codiError = "ERRSSEMDB07";
				JusticiaLogger.error(this.getClass(), ConstantsSSE.missatgeError(codiError));
				JusticiaLogger.error(this.getClass(), e);
			}
			
			// The original exception, not the error-recording one, reaches the container.
			throw new JusticiaSystemException(ex);
		}
		
	}

	// Forces a failure before the given step when it matches the configured fail mode, for testing.
	private String validaErrorProvocat(String codiError, String failStep) throws Exception {
		// An exact string match against the configured value; with any value other than the three
		// step codes, nothing is thrown.
		if (codiError.equals(failStep)) {
			throw new Exception(
					"Error provocat mitjançant la Ssetbpropietat sse.constants.mdb.fail per provar el comportament de l'MDB abans del pas "
							+ codiError);
		}
		return codiError;
	}


	// Renders the full stack trace to a String so it can be stored with the error record.
	private static String getStackTrace(final Throwable aThrowable) {
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		aThrowable.printStackTrace(printWriter);
		return result.toString();
	}


}
