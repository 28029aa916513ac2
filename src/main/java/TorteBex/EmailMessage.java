package TorteBex;

import java.io.File;
import java.util.Vector;

public class EmailMessage extends BaseMessage {
	/**
	 * Instantiate a message.
	 * 
	 * @param parent
	 *            The parent MessageSource.
	 * @param serverContext
	 *            The ServerContext for this message.
	 */
	public EmailMessage(Object parent, Object serverContext) {
		super(parent, serverContext);
		if (parent instanceof MessageListener) {
			this.listener = (MessageListener) parent;
		}
		
		this.mimeMessage = new MimeEncoder(null,serverContext);		
		this.mimeMessage.setBufferSize(1000);
		try{
			// Part 0 is the text part, and writeText and getMessageText address it by that index.
			this.mimeMessage.getParts().add(new TextPart());
		}catch(CompressionException ex){
			// ignored
		}
	}
	
	@Override
	public void setActive(boolean newValue){
		if(this.mimeMessage!=null)
			this.mimeMessage.reset();
		super.setActive(newValue);
	}
	
	@Override
	protected String configure(MailSettingRequest r)
			throws CompressionException {
		if (r.is("MessageTextEncoding")) {
			if (r.isGet()) {
				// The value is returned as a decimal string.
				return "" + this.messageTextEncoding;
			} else {
				this.messageTextEncoding = r.getInt();
			}
		} else if (r.is("OverrideFilename")) {
			if(r.isGet()){
				return "" + this.isOverrideFilename();
			}else{
				this.setOverrideFilename(r.getBoolean());
			}
		} 
		else if (r.is("AttachmentType")) {
			// An index outside the attachment list fails in Vector.get.
			int index = r.getIndex();
			if (r.isGet()) {
				return ((Attachment) this.attachments.get(index)).getContentType();
			} else {
				((Attachment) this.attachments.get(index)).setContentType ( r.getString() );
			}
		} else if (r.is("AttachmentEncoding")) {
			int index = r.getIndex();
			if (r.isGet()) {
				return "" + ((Attachment) this.attachments.get(index)).getEncoding();
			} else {
				((Attachment) this.attachments.get(index)).setEncoding( r.getInt() );
			}
		} else {
			return super.configure(r);
		}
		return "";
	}
	
	/**
	 * Configure an attachment for this Message.
	 * 
	 * @param filename
	 *            The filename of the attachment. 
	 * @throws CompressionException
	 *             If the message is being encoded.
	 *             
	 */
	public void addAttachment(String filename) throws CompressionException {
		if(this.busy){
			throw new CompressionException(166, "Busy performing current action.");
		}
		
		Attachment a = new Attachment(filename, "",null, "");
		this.addAttachmentPart(a);
	}

	@Override
	public void abort() throws CompressionException {
		// Action 0 only calls stop(); it does not take the state lock.
		runAction(0);
	}
	
	
	@Override
	public void send() throws CompressionException {
		runAction(1);
	}

	@Override
	public boolean isIdle(){
		return this.actionState == 0;
	}
		
	@Override
	protected void clearAttachments(){
		if(this.attachments != null){
			this.attachments.clear();
		}		
		super.clearAttachments();
	}

	/**
	 * Determine whether a temporary file should be used for encoding this
	 * message MIME Parts.
	 * 
	 * @return True always.
	 */
	protected boolean useTempFile() {
		return true;
	}
	

	/**
	 * Encode the Message.
	 */
	protected void encodeMessage()
			throws CompressionException {
		if(this.busy){
			return;
		}
	
		// useTempFile() always returns true here, so the in-memory branch of buildMessage is not
		// reached from this call.
		this.buildMessage(useTempFile());
	}
	
	private void buildMessage(boolean useTempFile) throws CompressionException {
		if(this.busy){
			throw new CompressionException(166, "Busy performing current action.");
		}

		// An earlier encoding that failed before the send left its attachment parts; they go first.
		this.mimeMessage.reset();
		this.mimeMessage.setMessageType(1);
		// Attachments are added after the text part, so part 0 stays the message text.
		final Vector parts = this.mimeMessage.getParts();
		
		// attachments
		for (int i = 0; i < getAttachmentCount(); ++i) {
			Attachment attachment = (Attachment) this.attachments
					.get(i);
			if (overrideFilename) {
				attachment.setFileName(attachment.getName());
			}
			parts.add(attachment);
		}		
		
		if (this.getAttachmentCount() > 0) {
		
			if (useTempFile) {
				this.tempFile = tempFileFactory.create();
				// With attachments, the MIME body streams to a temp file and only the headers are
				// kept in encodedText. The body file then points at the temp file, which runAction
				// deletes once the action ends.
				this.mimeMessage.setOutput( MimeStreams
						.openFile(this.tempFile.getAbsolutePath()));
				this.mimeMessage
						.setTransferEncoding(3);
				this.encodedText = this.mimeMessage.encodeHeaders();
				super.writeText("\r\nThis is a message encoded in MIME format.\r\n\r\n");
				setBodyFile (this.tempFile.getAbsolutePath());
			} else {
				this.mimeMessage.encode();
				this.encodedText = this.mimeMessage.encodeHeaders();				
				super.writeText("\r\nThis is a message encoded in MIME format.\r\n\r\n" +
						MimeStreams.decode (this.mimeMessage.getEncodedBytes(), charsetConfig.getCharset()));
			}						
			
		}else {  //no attachments (and for plain text emails)	
			// The text part alone is the message: its headers go in encodedText and its encoded
			// data in the temp file, as the multipart body does above.
			this.tempFile = tempFileFactory.create();
			this.mimeMessage.setOutput( MimeStreams
					.openFile(this.tempFile.getAbsolutePath()));
			this.encodedText = this.mimeMessage.encodeText();
			super.writeText("");
			setBodyFile (this.tempFile.getAbsolutePath());
		}
				
		// Once set, writeText and addAttachment are refused until runAction's finally clears the
		// flag.
		this.busy = true;
	}
	
	private void runAction(int action) throws CompressionException {
		if (action == 0) {
			stop();
			return;
		} else if (action != 1 ) {
			return;
		}

		// The check and the claim on actionState happen under one lock, so a second concurrent
		// send is rejected rather than run alongside.
		synchronized (stateLock) {
			if (this.actionState != 0) {
				throw new CompressionException(166,
						"Busy performing current action.");
			}
			prepare();
			this.actionState = action;
		}

		// The temp file is deleted and busy and actionState are reset even when encoding throws.
		try {
			encodeMessage();
			super.setState(3);
		} finally {
			this.busy = false;
			if (this.tempFile != null) {
				try {
					this.tempFile.delete();
				} catch (Exception e) {
					reportError ( new CompressionException( 
						304, "Could not delete temporary file \"" + this.tempFile.getName() + "\"." ) );
				}
				this.tempFile = null;
			}
			synchronized (stateLock) {
				this.actionState = 0;
			}
		}
			
	}

	@Override
	public String getExtraHeaders() {
		return super.getExtraHeaders() + this.encodedText; 
	}
	
	//////////////////////////////////////////////////////
	//    Internal methods to support Attachment
	////////////////////////////////////////////////////
		
	public int getAttachmentCount() {
		return this.attachments.size();
	}
				
	public Vector getAttachments(){
		return this.attachments;
	}

	public boolean isOverrideFilename() {
		return overrideFilename;
	}

	public void setOverrideFilename(boolean overrideFilename) {
		this.overrideFilename = overrideFilename;
	}

	public void addAttachmentPart(Attachment attachment) {
		this.attachments.add(attachment);
	}	

	@Override
	public String getMessageText(){
		try{
			// Any encoding failure gives an empty header instead of an error.
			return MimeStreams.decode(this.mimeMessage.getPartData(0), charsetConfig.getCharset()) ;
		}catch(CompressionException ex){
			return "";
		}
	}
	
	@Override
	public void writeText(String data) throws CompressionException {
		if (this.busy) {
			throw new CompressionException(166,
					"Busy performing current action.");
		} 

		// ISO-2022-JP forces part encoding 0 and always sets a charset. Other charsets set it only
		// when one is configured, and use messageTextEncoding.
		if ("ISO-2022-JP".equalsIgnoreCase(charsetConfig
				.getCharset())) {
			this.mimeMessage.setPartEncoding(0,0);
			this.mimeMessage.setPartContentTypeAttr ( 0, "charset=\"" +  charsetConfig.getCharset() + "\"");
		}else{
			if(charsetConfig
					.getCharset().length() > 0){
				this.mimeMessage.setPartContentTypeAttr ( 0, "charset=\"" +  charsetConfig.getCharset() + "\"");
			}
			this.mimeMessage.setPartEncoding(0,this.messageTextEncoding);
		}

		this.mimeMessage.setPartContentType(0, "text/plain");
		// A null argument stores emptyData instead of encoding null.
		this.mimeMessage.setPartData(0, data == null ? (emptyData)
				: charsetConfig.encode(data));
    }
	
	@Override
	public void notifyProtocolLine(String server, int direction, String line, String extra) {
		if (this.listener != null) {
			this.listener.onProtocolLine(server, direction, line);
		}
	}
	
	@Override
	public void notifyConnectionStatus(int code, String description) {
		if (this.listener != null) {
			this.listener.onConnectionStatus(code, description);
		}
	}

	@Override
	public void notifyEndTransfer(int direction) {
		if (this.listener != null) {
			this.listener.onEndTransfer(direction);
		}
	}
	
	@Override
	public void notifyTransfer(int direction, long offset, byte[] data) {
		if (this.listener != null) {
			// The data argument is ignored, and the bytes come from channels[direction] at the
			// given offset.
			this.listener.onTransfer(direction, offset, this.channels[direction].getData(offset));
		}
	}
	
	@Override
	public void notifyStartTransfer(int direction) {
		if (this.listener != null) {
			this.listener.onStartTransfer(direction);
		}
	}
	
	@Override
	public void notifyError(int code, String description) {
		if (this.listener != null) {
			this.listener.onError(code, description);
		}
	}
	
        /**
         * The attachments added to this message.
         */
	private Vector attachments = new Vector();	
	
	/**
	 * The current action state; 0 when idle, 1 while sending. 
	 */
	private int actionState = 0;

	/** The MIME encoder. */
	private MimeEncoder mimeMessage;
	
	/**
	 * The encoded text appended to the body of the most recent message.
	 */
	private String encodedText = "";

	/**
	 * The MessageListener.
	 */
	private MessageListener listener;

    /**
     * The transfer encoding for the message text part.
     */
    private int messageTextEncoding = 1;
	

	/**
	 * True once the message has been encoded, until the action ends.
	 */
    private boolean busy = false;


	/**
	 * The file name of the temp file that will hold the encoded message, if it
	 * is being encoded to a file; otherwise, null.
	 */
    private File tempFile = null;


    /**
     * Whether to override the attachment filename
     */
    private boolean overrideFilename = false;

}
