/*
 * Maps the message bean's error codes to Catalan texts and formats a code with its text.
 */
package cat.gencat.justicia.sse.utils;

import java.util.HashMap;
import java.util.Map;

public class ConstantsSSE {

	private static final Map<String, String> MISSATGES_ERROR = new HashMap<String, String>();

	static {
		MISSATGES_ERROR.put("ERRSSEMDB01", "Error llegint la petició del missatge JMS");
		MISSATGES_ERROR.put("ERRSSEMDB02", "Error inserint les crides asíncrones a PSIS");
		MISSATGES_ERROR.put("ERRSSEMDB03", "Error inserint la petició múltiple finalitzada");
		MISSATGES_ERROR.put("ERRSSEMDB07", "Error registrant l'error de la petició");
	}

	/**
	 * An unknown code keeps its prefix but gets null text: missatgeError("X") gives "X: null",
	 * because HashMap.get returns null and concatenation prints it.
	 */
	public static String missatgeError(String codiError) {
		return codiError + ": " + MISSATGES_ERROR.get(codiError);
	}
}
