// Stand-in for the Justícia utilities' JusticiaSystemException: an unchecked system error with a code and a text.
package cat.gencat.justicia.utils.exception;

public class JusticiaSystemException extends RuntimeException {

	public JusticiaSystemException(Throwable causa) {
		super(causa);
	}

	public JusticiaSystemException(Throwable causa, String codi, String missatge, Object[] parametres) {
		super(codi + ": " + missatge, causa);
	}
}
