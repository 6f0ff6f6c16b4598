/*
 * Stand-in for the host platform's clients, read from ad_client.
 */
package nds.schema;

import nds.query.QueryEngine;

public class ClientManager {
	private static final ClientManager instance = new ClientManager();

	public static ClientManager getInstance() {
		return instance;
	}

	/** The client, or null when there is no such row. */
	public Client getClient(int id) {
		try {
			Object domain = QueryEngine.getInstance().doQueryOne("select domain from ad_client where id=?",
					new Object[] { id });
			return domain == null ? null : new Client(id, (String) domain);
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
