/*
 * Stand-in for the host platform's nds.query.QueryException.
 */
package nds.query;

import nds.util.NDSException;

public class QueryException extends NDSException {
	public QueryException(String message) {
		super(message);
	}

	public QueryException(String message, Throwable cause) {
		super(message, cause);
	}
}
