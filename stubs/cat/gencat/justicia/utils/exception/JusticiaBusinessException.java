// Stand-in for the Justícia utilities' JusticiaBusinessException: a checked business error.
package cat.gencat.justicia.utils.exception;

public class JusticiaBusinessException extends Exception {

	public JusticiaBusinessException(String missatge) {
		super(missatge);
	}
}
