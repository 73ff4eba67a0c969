/*
 * Records the database side of a signature request that covers several actions. First one
 * asynchronous PSIS call row is written per action. Then one SSETB_SIGNATURA_PETICIO row is
 * written per action, marked either FINALITZADA with its call id and JMS message id, or ERROR with
 * a code and detail. The list that insertarCridaPsisAsincrona returns is what
 * insertarSignaturaPeticioMultipleFinalitzada consumes, so these two calls must run in that order.
 */
package cat.gencat.justicia.sse.bc;

import cat.gencat.justicia.sse.model.domain.signatures.sortida.PsaFinalitzaRetornDomainModel;
import cat.gencat.justicia.utils.exception.JusticiaBusinessException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class SignaturaBC {

	@Autowired
	private JdbcTemplate jdbcTemplate;

	/**
	 * Each action gets a fresh random UUID as its call id, so ids {1, 2} insert two rows and
	 * return two pairs in array order. A null array throws NullPointerException, and an empty one
	 * returns an empty list.
	 */
	public List<PsaFinalitzaRetornDomainModel> insertarCridaPsisAsincrona(Integer[] idsAccions) {
		List<PsaFinalitzaRetornDomainModel> psaRetorn = new ArrayList<PsaFinalitzaRetornDomainModel>();
		for (Integer idAccio : idsAccions) {
			String idCrida = UUID.randomUUID().toString();
			jdbcTemplate.update("INSERT INTO SSETB_CRIDA_PSIS (ID_CRIDA, ID_ACCIO, DATA_CRIDA) VALUES (?, ?, CURRENT_TIMESTAMP)", idCrida, idAccio);
			psaRetorn.add(new PsaFinalitzaRetornDomainModel(idAccio, idCrida));
		}
		return psaRetorn;
	}

	/**
	 * Rows are built from the pairs in psaRetorn, each one linked to its PSIS call through
	 * ID_CRIDA and all sharing the same JMS id. An empty list inserts nothing.
	 */
	public void insertarSignaturaPeticioMultipleFinalitzada(Integer[] idsAccions, List<PsaFinalitzaRetornDomainModel> psaRetorn,
			String jmsMessageId) {
		for (PsaFinalitzaRetornDomainModel retorn : psaRetorn) {
			jdbcTemplate.update("INSERT INTO SSETB_SIGNATURA_PETICIO (ID_ACCIO, ESTAT, ID_CRIDA, JMS_ID) VALUES (?, 'FINALITZADA', ?, ?)",
					retorn.getIdAccio(), retorn.getIdCrida(), jmsMessageId);
		}
	}

	public void insertarSignaturaPeticioMultipleError(Integer[] idsAccions, String codiError, String detallError)
			throws JusticiaBusinessException {
		// A null array is refused before any insert. Otherwise each action gets its own ERROR row
		// with the same code and detail.
		if (idsAccions == null) {
			throw new JusticiaBusinessException("Petició sense accions");
		}
		for (Integer idAccio : idsAccions) {
			jdbcTemplate.update("INSERT INTO SSETB_SIGNATURA_PETICIO (ID_ACCIO, ESTAT, CODI_ERROR, DETALL_ERROR) VALUES (?, 'ERROR', ?, ?)",
					idAccio, codiError, detallError);
		}
	}
}
