// Stand-in for the Justícia utilities' JusticiaLogger: writes through java.util.logging under the caller's class name.
package cat.gencat.justicia.utils.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

public class JusticiaLogger {

	public static void info(Class<?> classe, String missatge) {
		Logger.getLogger(classe.getName()).info(missatge);
	}

	public static void error(Class<?> classe, String missatge) {
		Logger.getLogger(classe.getName()).severe(missatge);
	}

	public static void error(Class<?> classe, Throwable error) {
		Logger.getLogger(classe.getName()).log(Level.SEVERE, String.valueOf(error), error);
	}
}
