/*
 * Checked exception for a failed send. It can carry a retry flag and, after a partial SMTP
 * failure, the recipients split into sent, unsent and invalid groups.
 */
package nds.monitor.ext;

import nds.util.NDSException;

public class MessageSendException extends NDSException{

	/**
	 * Transient, so the address arrays are lost if the exception is serialised. Any of them may be
	 * null or hold null entries.
	 */
	protected transient RecipientAddress[] invalid; 
	protected transient RecipientAddress[] validSent;
	protected transient RecipientAddress[] validUnsent;
	
	/**
	 * Only the three-argument constructor sets this; every other constructor leaves retry off.
	 */
	private boolean canRetry=false; 
	private static final long serialVersionUID = -6457531621682372913L;
	
	public MessageSendException() {
		
	}

	public MessageSendException(String message) {
		super(message);
	}
	
	public MessageSendException(String message, Throwable cause) {
		super(message, cause);
	}

	public MessageSendException(boolean canRetry, String message, Throwable cause) {
		super(message, cause);
		this.canRetry = canRetry;
	}

	public MessageSendException(String msg, Throwable ex, RecipientAddress[] validSent, RecipientAddress[] validUnsent, RecipientAddress[] invalid) {
		super(msg, ex); 
		this.validSent = validSent;
		this.validUnsent = validUnsent;
		this.invalid = invalid;		
	}
	
	public boolean canRetryMessage(){
		return canRetry; 
	}

	public RecipientAddress[] getValidSentAddresses(){
		return validSent; 
	}
	
	public RecipientAddress[] getValidUnsentAddresses(){
		return validUnsent; 
	}
	
	public RecipientAddress[] getInvalidAddresses(){
		return invalid; 
	}
}
