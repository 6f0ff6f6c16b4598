/*
 * Stand-in for the host platform's user (users row).
 */
package nds.security;

public class User {
	public int id;
	public int adClientId;
	public String name;
	public String clientDomain;
	public String truename;
	public String email;
	public int securityGrade;
	public boolean isActive;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getClientDomain() {
		return clientDomain;
	}

	public int getSecurityGrade() {
		return securityGrade;
	}
}
