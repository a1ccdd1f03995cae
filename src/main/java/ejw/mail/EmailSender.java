package ejw.mail;

import com.sun.mail.smtp.SMTPMessage;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.URLName;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

public class EmailSender
	{
	//
	// Instance data.
	//
	javax.mail.Session		session;
	com.sun.mail.smtp.SMTPMessage		message;
	int		port = -1;
	String	smtp_host;
	String	user_id;
	String	password;
	List	send_to = new ArrayList();
	List	send_cc = new ArrayList();
	List	send_bcc = new ArrayList();
	List	reply_to = new ArrayList();
	List	body_objects = new ArrayList();
	//
	// Constructor.
	//
	public EmailSender(String smtp_host)
		{
		this.smtp_host = smtp_host;
		Properties props = new Properties();
		session = Session.getInstance(props, null);
		message = new SMTPMessage(session);
		}
	//
	// Constructor.
	//
	public EmailSender(final String smtp_host, final String user_id, final String password)
		{
		this.smtp_host = smtp_host;
		this.user_id = user_id;
		this.password = password;
		//
		Properties props = new Properties();
		props.put("mail.smtp.auth", "true");
		session = Session.getInstance
			(props, new MyAuthenticator(user_id, password));
		message = new SMTPMessage(session);
		}
	//
	// Constructor.
	//
	public EmailSender(final String smtp_host, final int port,
			final String user_id, final String password)
		{
		this.smtp_host = smtp_host;
		this.port = port;
		this.user_id = user_id;
		this.password = password;
		//
		Properties props = new Properties();
		props.put("mail.smtp.auth", "true");
		session = Session.getInstance
			(props, new MyAuthenticator(user_id, password));
		message = new SMTPMessage(session);
		}
	//
	// MyAuthenticator class.
	//
	class MyAuthenticator extends Authenticator
		{
		PasswordAuthentication pa;

		MyAuthenticator(String user_id, String password)
			{
			pa = new PasswordAuthentication(user_id, password);
			}
		public PasswordAuthentication getPasswordAuthentication()
			{
			return pa;
			}
		}
	//
	// setDebug() - Set logging of session to standard out.
	//
	public void setDebug(boolean debug)
		{
		session.setDebug(debug);
		}
	//
	// getJavaMailSession() - Get JavaMail javax.mail.Session instance.
	//
	public javax.mail.Session getJavaMailSession()
		{
		return session;
		}
	//
	// getJavaMailMessage() - Get JavaMail javax.mail.Message instance.
	//
	public javax.mail.Message getJavaMailMessage()
		{
		return message;
		}
	//
	// addSendTo() - Add send to address.
	//
	public void addSendTo(final String address) throws EmailSenderException
		{
		try		{
			send_to.add(new javax.mail.internet.InternetAddress(address));
			}
		catch (Exception exception)
			{
			throw new EmailSenderException(exception);
			}
		}
	//
	// addSendTo() - Add send to address.
	//
	public void addSendTo(final String address, final String name)
			throws EmailSenderException
		{
		try		{
			send_to.add(new javax.mail.internet.InternetAddress(address, name));
			}
		catch (Exception exception)
			{
			throw new EmailSenderException(exception);
			}
		}

	//
	// addCCTo() - Add copy send to address.
	//
	public void addCCTo(final String address) throws EmailSenderException
		{
		try		{
			send_cc.add(new javax.mail.internet.InternetAddress(address));
			}
		catch (Exception exception)
			{
			throw new EmailSenderException(exception);
			}
		}

	//
	// addCCTo() - Add copy send to address.
	//
	public void addCCTo(final String address, final String name)
			throws EmailSenderException
		{
		try		{
			send_cc.add(new javax.mail.internet.InternetAddress(address, name));
			}
		catch (Exception exception)
			{
			throw new EmailSenderException(exception);
			}
		}
	//
	// addBCCTo() - Add blind copy send to address.
	//
	public void addBCCTo(final String address) throws EmailSenderException
		{
		try		{
			send_bcc.add(new javax.mail.internet.InternetAddress(address));
			}
		catch (Exception exception)
			{
			throw new EmailSenderException(exception);
			}
		}

	//
	// addBCCTo() - Add blind copy send to address.
	//
	public void addBCCTo(final String address, final String name)
			throws EmailSenderException
		{
		try		{
			send_bcc.add(new javax.mail.internet.InternetAddress(address, name));
			}
		catch (Exception exception)
			{
			throw new EmailSenderException(exception);
			}
		}
	//
	// addReplyTo() - Add reply to address.
	//
	public void addReplyTo(final String address) throws EmailSenderException
		{
		try		{
			reply_to.add(new javax.mail.internet.InternetAddress(address));
			}
		catch (Exception exception)
			{
			throw new EmailSenderException(exception);
			}
		}

	//
	// addReplyTo() - Add reply to address.
	//
	public void addReplyTo(final String address, final String name)
			throws EmailSenderException
		{
		try		{
			reply_to.add(new javax.mail.internet.InternetAddress(address, name));
			}
		catch (Exception exception)
			{
			throw new EmailSenderException(exception);
			}
		}
	//
	// setSentFrom() - Set sender address.
	//
	public void setSentFrom(final String address) throws EmailSenderException
		{
		try		{
			message.setFrom(new javax.mail.internet.InternetAddress(address));
			}
		catch (Exception exception)
			{
			throw new EmailSenderException(exception);
			}
		}

	//
	// setSentFrom() - Set sender address.
	//
	public void setSentFrom(final String address, final String name)
			throws EmailSenderException
		{
		try		{
			message.setFrom
				(new javax.mail.internet.InternetAddress(address, name));
			}
		catch (Exception exception)
			{
			throw new EmailSenderException(exception);
			}
		}

	//
	// addHtml() - Add HTML body part.
	//
	public void addHtml(final String htmlMessage)
		{
		body_objects.add(new BodyObject
			("htmlMessage", htmlMessage, null, BodyObject.HTML, true));
		}
	//
	// addText() - Add Text body part.
	//
	public void addText(final String textMessage)
		{
		body_objects.add(new BodyObject
			("textMessage", textMessage, null, BodyObject.TEXT, false));
		}
	//
	// addAttachment() - Add attachment from file system.
	//
	public void addAttachment(final String name, final String filename,
			final String description, final boolean in_line)
		{
		body_objects.add(new BodyObject
			(name, new File(filename), description, BodyObject.ATTACHMENT, in_line));
		}
	//
	// addAttachment() - Add attachment from file instance.
	//
	public void addAttachment(final String name, final File file,
			final String description, final boolean in_line)
		{
		body_objects.add(new BodyObject
			(name, file, description, BodyObject.ATTACHMENT, in_line));
		}
	//
	// addAttachment() - Add attachment from URL instance.
	//
	public void addAttachment(final String name, final URL url,
			final String description, final boolean in_line)
		{
		body_objects.add(new BodyObject
			(name, url, description, BodyObject.ATTACHMENT, in_line));
		}
	//
	// setSubject() - Set message subject.
	//
	public void setSubject(final String subject)
			throws EmailSenderException
		{
		try		{
			message.setSubject(subject);
			}
		catch (Exception exception)
			{
			throw new EmailSenderException(exception);
			}
		}
	//
	// sendEmail() - Send email.
	//
	public void sendEmail() throws EmailSenderException
		{
		try		{
			if (send_to.size() > 0)
				message.setRecipients
					(javax.mail.Message.RecipientType.TO, (javax.mail.Address[])
						send_to.toArray(new javax.mail.Address[send_to.size()]));
			if (send_cc.size() > 0)
				message.setRecipients
					(javax.mail.Message.RecipientType.CC, (javax.mail.Address[])
						send_cc.toArray(new javax.mail.Address[send_cc.size()]));
			if (send_bcc.size() > 0)
				message.setRecipients
					(javax.mail.Message.RecipientType.BCC, (javax.mail.Address[])
						send_bcc.toArray(new javax.mail.Address[send_bcc.size()]));
			if (reply_to.size() > 0)
				message.setReplyTo
					((javax.mail.Address[])
						reply_to.toArray(new javax.mail.Address[reply_to.size()]));
			message.setContent(buildMultiPartContent());
			message.setSendPartial(true);
			message.setSentDate(new Date());
			message.saveChanges();
			com.sun.mail.smtp.SMTPTransport t = new com.sun.mail.smtp.SMTPTransport
				(session, new URLName("smtp", smtp_host, port, null, user_id, password));
			t.connect();
			try		{
				t.sendMessage(message, message.getAllRecipients());
				}
			finally
				{
				t.close();
				}
			}
		catch (Exception exception)
			{
			throw new EmailSenderException(exception);
			}
		}
	//
	// buildMultiPartContent() - Build multipart content.
	//
	MimeMultipart buildMultiPartContent() throws EmailSenderException
		{
		MimeMultipart mp = new MimeMultipart();
		try		{
			for (int i=0; i < body_objects.size(); ++i)
				{
				BodyObject body_obj = (BodyObject) body_objects.get(i);
				MimeBodyPart body_part = new MimeBodyPart();
				if (body_obj.object_type == BodyObject.TEXT)
					body_part.setContent(body_obj.object, "text/plain");
				else if (body_obj.object_type == BodyObject.HTML)
					body_part.setContent(body_obj.object, "text/html");
				else	{
					if (body_obj.object instanceof File)
						body_part.setDataHandler
							(new javax.activation.DataHandler
								(new FileDataSource((File) body_obj.object)));
					else if (body_obj.object instanceof URL)
						body_part.setDataHandler
							(new javax.activation.DataHandler((URL) body_obj.object));
					body_part.setFileName(body_obj.name);
					body_part.setDescription(body_obj.description);
					body_part.setContentID("<" + body_obj.name + ">");
					body_part.setDisposition
						(body_obj.in_line ? "inline" : "attachment");
					}
				mp.addBodyPart(body_part);
				}
			return mp;
			}
		catch (Exception exception)
			{
			throw new EmailSenderException(exception);
			}
		}
	//
	// BodyObject class.
	//
	class BodyObject
		{
		final static int TEXT = 1;
		final static int HTML = 2;
		final static int ATTACHMENT = 3;
		final static int EMBEDDED = 4;

		Object	object;
		String description;
		String name;
		int object_type;
		boolean in_line;

		public BodyObject(String name,
				Object object, String description, int object_type, boolean in_line)
			{
			this.name = name;
			this.object = object;
			this.description = description;
			this.object_type = object_type;
			this.in_line = in_line;
			}
		}
	/**
	 * Method sendEmail.
	 * @param from - Info about the sender.  i.e. your name.
	 * @param to - Info about the recipient.
	 * @param subject - The subject of the email.
	 * @param message - The actual message which will be sent.
	 */
	public static void sendEmail(String host, InternetAddress from, InternetAddress to, String subject, String message) throws EmailSenderException
		{
		EmailSender email = new EmailSender(host);
		email.setSentFrom(from.getAddress(), from.getPersonal());
		email.addSendTo(to.getAddress(), to.getPersonal());
		email.setSubject(subject);
		email.addText(message);
		email.sendEmail();
		}

	/**
	 * Method sendEmail.
	 * @param from - Info about the sender.  i.e. your name.
	 * @param to - Info about the recipient.
	 * @param subject - The subject of the email.
	 * @param message - The actual message which will be sent.
	 */
	public static void sendEmail(String host, String user, String password, InternetAddress from, InternetAddress to, String subject, String message) throws EmailSenderException
		{
		EmailSender email = new EmailSender(host, user, password);
		email.setSentFrom(from.getAddress(), from.getPersonal());
		email.addSendTo(to.getAddress(), to.getPersonal());
		email.setSubject(subject);
		email.addText(message);
		email.sendEmail();
		}

	/**
	 * Method sendEmail - sends email to localhost
	 * @param from - Info about the sender.  i.e. your name.
	 * @param to - Info about the recipient.
	 * @param subject - The subject of the email.
	 * @param message - The actual message which will be sent.
	 */
	public static void sendEmail(InternetAddress from, InternetAddress to, String subject, String message) throws EmailSenderException
		{
		sendEmail("localhost", from, to, subject, message);
		}

	/**
	 * Method sendEmail - sends email to with an SMTP server.
	 * @param host - the host of the SMTP server.
	 * @param from - The email address of the sender.
	 * @param fromName - The name of the sender.
	 * @param to - The email address of the recipient.
	 * @param toName - The name of the recipient.
	 * @param subject - The subject of the email.
	 * @param message - The actual message which will be sent.
	 */
	public static void sendEmail(String host, String from, String fromName, String to, String toName, String subject, String message) throws EmailSenderException
		{
		try
			{
			sendEmail(host, new InternetAddress(from, fromName), new InternetAddress(to, toName), subject, message);
			}
		catch (Exception e)
			{
			throw new EmailSenderException(e);
			}
		}

	/**
	 * Method sendEmail - sends email to with an SMTP server.
	 * @param host - the host of the SMTP server.
	 * @param user - the user name at the SMTP server.
	 * @param password - the password 
	 * @param from - The email address of the sender.
	 * @param fromName - The name of the sender.
	 * @param to - The email address of the recipient.
	 * @param toName - The name of the recipient.
	 * @param subject - The subject of the email.
	 * @param message - The actual message which will be sent.
	 */
	public static void sendEmail(String host, String user, String password, String from, String fromName, String to, String toName, String subject, String message) throws EmailSenderException
		{
		try
			{
			sendEmail(host, user, password, new InternetAddress(from, fromName), new InternetAddress(to, toName), subject, message);
			}
		catch (Exception e)
			{
			throw new EmailSenderException(e);
			}
		}

	/**
	 * Method sendEmail - sends email to localhost
	 * @param from - The email address of the sender.
	 * @param fromName - The name of the sender.
	 * @param to - The email address of the recipient.
	 * @param toName - The name of the recipient.
	 * @param subject - The subject of the email.
	 * @param message - The actual message which will be sent.
	 */
	public static void sendEmail(String from, String fromName, String to, String toName, String subject, String message) throws EmailSenderException
		{
		try
			{
			sendEmail("localhost", new InternetAddress(from, fromName), new InternetAddress(to, toName), subject, message);
			}
		catch (Exception e)
			{
			throw new EmailSenderException(e);
			}
		}
	}
