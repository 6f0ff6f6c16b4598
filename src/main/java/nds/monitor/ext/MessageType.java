/*
 * Lists the supported message channels, each with a lowercase key, a numeric code and the
 * U_RECIPIENT column that holds its address (user_id, addr_email or addr_phone). parse maps a key
 * back to its constant.
 */
package nds.monitor.ext;

public enum MessageType
{
	SMS("sms", 1, "addr_phone"), NOTICE("notice", 2, "user_id"), MAIL("mail", 3, "addr_email"), CHAT("chat", 0, "user_id"), SMS2("sms2", 4, "addr_phone"), MMS("mms", 5, "addr_phone");
	
	private String type;
	/**
	 * A separate code, not Enum.ordinal(): CHAT is declared fourth (enum ordinal 3) but has code
	 * 0.
	 */
	private int ordinal;
	private String addrColumnName;

	MessageType(String type, int ordinal, String addrColumnName)
	{
		this.type = type;
		this.ordinal = ordinal;
		this.addrColumnName = addrColumnName;
	}

	public String getAddressColumnName()
	{
		return addrColumnName;
	}

	public int getOrdinal()
	{
		return ordinal;
	}

	public String getType()
	{
		return type;
	}
	
	/**
	 * Matches keys exactly and case-sensitively; null, "SMS" or any unknown key throws
	 * IllegalArgumentException.
	 */
	public static MessageType parse(String type)
	{
		if(MessageType.SMS.getType().equals(type))
		{
			return MessageType.SMS;
		}
		else if(MessageType.SMS2.getType().equals(type))
		{
			return MessageType.SMS2;
		}
		else if(MessageType.NOTICE.getType().equals(type))
		{
			return MessageType.NOTICE;
		}
		else if(MessageType.MAIL.getType().equals(type))
		{
			return MessageType.MAIL;
		}
		else if(MessageType.CHAT.getType().equals(type))
		{
			return MessageType.CHAT;
		}
		else if(MessageType.MMS.getType().equals(type))
		{
			return MessageType.MMS;
		}
		else
			throw new IllegalArgumentException("type "+type+" is not supported");
	}
};
