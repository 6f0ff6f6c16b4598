/*
 * Stand-in for the host platform's client (tenant, ad_client row).
 */
package nds.schema;

public class Client {
	private final int id;
	private final String domain;

	Client(int id, String domain) {
		this.id = id;
		this.domain = domain;
	}

	public int getId() {
		return id;
	}

	public String getDomain() {
		return domain;
	}
}
