/*
 * Immutable holder for one property value read by ConfiguracioBC, which may be null.
 */
package cat.gencat.justicia.sse.model.entity;

public class Ssetbpropietat {

	private final String value;

	public Ssetbpropietat(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
