/*
 * Reads one configuration value by its code from SSETB_PROPIETAT with Spring's JdbcTemplate and
 * wraps it in an Ssetbpropietat.
 */
package cat.gencat.justicia.sse.bc;

import cat.gencat.justicia.sse.model.entity.Ssetbpropietat;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class ConfiguracioBC {

	@Autowired
	private JdbcTemplate jdbcTemplate;

	/**
	 * queryForObject throws when no row or more than one row matches the code; a NULL VALOR gives
	 * a wrapper holding null.
	 */
	public Ssetbpropietat getPropietat(String codi) {
		return new Ssetbpropietat(jdbcTemplate.queryForObject("SELECT VALOR FROM SSETB_PROPIETAT WHERE CODI = ?", String.class, codi));
	}
}
