/*
 * Holds one message recipient: either a free-form address, or a phone, email and user id, plus
 * whether it is a TO or CC entry. Equality and the hash code use only the recipient id and the
 * position, so two entries for the same recipient and position count as one.
 */
package nds.monitor.ext;

public class RecipientAddress {
	private String phone;
	private String email;
	private int userId; //系统用户的id，与上面的phone,email，通常只会取其中一个
	private String desc;
	private int recipientId;
	
	private int position;

	public final static int POSITION_TO = 1;
	public final static int POSITION_CC = 2;
	private String addr;

	/*
	 * 拿自定义的地址，是一个特定的接受人
	 */
	public RecipientAddress(int recipientId, String desc, String addr, int position) {
		this.recipientId = recipientId;
		this.desc = desc;
		this.addr = addr;
		this.position = position;
	}

	/**
	 * Here addr stays null, so getAddress returns null for such recipients.
	 */
	public RecipientAddress(int recipientId, String desc, String phone, String email, int userId, int position) {
		this.recipientId = recipientId;
		this.desc = desc;
		this.phone = phone;
		this.email = email;
		this.userId = userId;
		this.position = position;
	}

	public String getAddress() {
		return this.addr;
	}

	public int getPosition() {
		return position;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public int getUserId() {
		return userId;
	}

	public String getDesc() {
		return desc;
	}

	public int getRecipientId() {
		return recipientId;
	}

	/**
	 * Phone, email, address and description are ignored when comparing.
	 */
	public boolean equals(Object obj) {
		if(obj==null) {
			return false;
		}
		
		if(!(obj instanceof RecipientAddress)) {
			return false;
		}
		
		RecipientAddress adr = (RecipientAddress)obj;
		if(adr.getRecipientId()!=this.getRecipientId() || adr.position !=this.position) {
			return false;
		}
		return true;
	}

	public int hashCode() {
		// Matches equals; for example, recipient 7 in position 2 hashes to 7*31+2 = 219.
		return recipientId * 31 + position;
	}
	
	public String toString() {
		return "recipient="+this.getRecipientId();
	}
}
