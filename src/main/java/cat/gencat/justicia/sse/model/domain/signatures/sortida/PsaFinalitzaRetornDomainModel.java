/*
 * Immutable pair that links an action id to the PSIS call id generated for it, passed from the
 * call insert to the request insert.
 */
package cat.gencat.justicia.sse.model.domain.signatures.sortida;

public class PsaFinalitzaRetornDomainModel {

	private final Integer idAccio;
	private final String idCrida;

	public PsaFinalitzaRetornDomainModel(Integer idAccio, String idCrida) {
		this.idAccio = idAccio;
		this.idCrida = idCrida;
	}

	public Integer getIdAccio() {
		return idAccio;
	}

	public String getIdCrida() {
		return idCrida;
	}
}
