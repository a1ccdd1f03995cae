/*
 * Handles a web mail form in two request steps: validateSendMail checks the posted fields and
 * picks a forward, and sendMail sends the form's message through EmailSender and picks the next
 * forward. Each method builds its own EmailInfo from the request through si.fillObject, so no
 * state passes between them. sendMail does not repeat any field checks. The mail host and optional
 * credentials come from servlet context init parameters, not from the form.
 */
package ejw.request;

import ejw.RequestHandler;
import ejw.ServerInterface;
import ejw.WebAppException;
import ejw.mail.EmailSender;
import ejw.mail.EmailSenderException;
import ejw.validator.Validator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class which sends an email from a web form.
 */
public class FormMail extends RequestHandler {

	private static Logger logger = LoggerFactory.getLogger(FormMail.class);

	/**
	 * Simple validation of the email form data.
	 * On errors, adds the form data as view object "emailFormData",
	 * sets the error text as application message and
	 * returns the error forward ("validationError" when the form gives none); otherwise returns "success".
	 */
	public String validateSendMail(ServerInterface si) throws WebAppException {

		EmailInfo emailInfo = si.fillObject(new EmailInfo());
		// Each failed check appends its message ending in "<br>", so the joined text can be shown
		// as HTML; an empty builder means every check passed.
		StringBuilder errors = new StringBuilder();
		// The empty check short-circuits, so isEmail is only asked about a non-empty value.
		if (Validator.isEmptyOrNull(emailInfo.getEmailTo()) || !Validator.isEmail(emailInfo.getEmailTo())) {
			errors.append("Email To can't be empty, and must be valid<br>");
		}
		if (Validator.isEmptyOrNull(emailInfo.getEmailToName())) {
			errors.append("Email To Name can't be empty<br>");
		}
		if (Validator.isEmptyOrNull(emailInfo.getEmailFrom()) || !Validator.isEmail(emailInfo.getEmailFrom())) {
			errors.append("Email can't be empty, and must be valid<br>");
		}
		if (Validator.isEmptyOrNull(emailInfo.getEmailFromName())) {
			errors.append("Name can't be empty<br>");
		}
		if (Validator.isEmptyOrNull(emailInfo.getEmailSubject())) {
			errors.append("Subject can't be empty<br>");
		}
		if (Validator.isEmptyOrNull(emailInfo.getEmailMessage())) {
			errors.append("Message can't be empty<br>");
		}
		// Both forward fields are required here, although sendMail itself falls back to
		// "noForwarding" when emailForward is empty.
		if (Validator.isEmptyOrNull(emailInfo.getEmailForward())) {
			errors.append("Email forwarding address can't be empty<br>");
		}
		if (Validator.isEmptyOrNull(emailInfo.getEmailErrorTo())) {
			errors.append("Email error forwarding address can't be empty<br>");
		}
		// On failure the filled form is exposed to the view as "emailFormData" alongside the error
		// text.
		if (errors.length() > 0) {
			si.addViewObject("emailFormData", emailInfo);
			si.setApplicationMessage(errors.toString());
			logger.error(errors.toString());
			// The form names its own error forward; for example a form with emailErrorTo
			// "contactForm" returns "contactForm", while a form without it has that field's error
			// recorded and returns "validationError".
			return Validator.isEmptyOrNull(emailInfo.getEmailErrorTo()) ? "validationError" : emailInfo.getEmailErrorTo();
		}
		return "success";
	}
	/**
	 * Method sendMail.
	 * @param si
	 * @return String - the forwarding address, or "noForwarding" if none given
	 * @throws WebAppException
	 * @throws EmailSenderException
	 */
	public String sendMail(ServerInterface si) throws WebAppException, EmailSenderException {

		EmailInfo emailInfo = si.fillObject(new EmailInfo());

		// The three init parameters are read on every call; a missing emailHost yields null, which
		// is handed to EmailSender unchanged.
		String emailHost = si.getServletContext().getInitParameter("emailHost");
		String emailUser = si.getServletContext().getInitParameter("emailUser");
		String emailPassword = si.getServletContext().getInitParameter("emailPassword");

		logger.info("Host = " + emailHost);
		logger.info("User = " + emailUser);
		logger.info("FormData = " + emailInfo.toString());

		// A non-null emailUser selects the overload that builds an authenticating EmailSender;
		// both overloads wrap address and send failures in EmailSenderException, which propagates
		// out of this method.
		if (emailUser != null)	{
			EmailSender.sendEmail(emailHost, emailUser, emailPassword, emailInfo.getEmailFrom(), emailInfo.getEmailFromName(),
					emailInfo.getEmailTo(), emailInfo.getEmailToName(), emailInfo.getEmailSubject(), emailInfo.getEmailMessage());
		}
		else {
			EmailSender.sendEmail(emailHost, emailInfo.getEmailFrom(), emailInfo.getEmailFromName(),
					emailInfo.getEmailTo(), emailInfo.getEmailToName(), emailInfo.getEmailSubject(), emailInfo.getEmailMessage());
		}
		// The forward is only chosen after a successful send; an empty or null emailForward
		// returns "noForwarding".
		if (Validator.isNotEmptyOrNull(emailInfo.getEmailForward())) {
			return emailInfo.getEmailForward();
		}
		else {
			return "noForwarding";
		}
	}

	/**
	 * Holds the eight form fields; its getters and setters do no checking.
	 */
	public static class EmailInfo {

		 String emailTo;
		 String emailToName;
		 String emailFrom;
		 String emailFromName;
		 String emailSubject;
		 String emailMessage;
		 String emailForward;
		 String emailErrorTo;

		public String getEmailTo() {
			return emailTo;
		}
		public String getEmailToName() {
			return emailToName;
		}
		public String getEmailFrom() {
			return emailFrom;
		}
		public String getEmailFromName() {
			return emailFromName;
		}
		public String getEmailSubject() {
			return emailSubject;
		}
		public String getEmailMessage() {
			return emailMessage;
		}
		public String getEmailForward() {
			return emailForward;
		}
		public String getEmailErrorTo() {
			return emailErrorTo;
		}
		public void setEmailTo(String emailTo) {
			this.emailTo = emailTo;
		}
		public void setEmailToName(String emailToName) {
			this.emailToName = emailToName;
		}
		public void setEmailFrom(String emailFrom) {
			this.emailFrom = emailFrom;
		}
		public void setEmailFromName(String emailFromName) {
			this.emailFromName = emailFromName;
		}
		public void setEmailSubject(String emailSubject) {
			this.emailSubject = emailSubject;
		}
		public void setEmailMessage(String emailMessage) {
			this.emailMessage = emailMessage;
		}
		public void setEmailForward(String emailForward) {
			this.emailForward = emailForward;
		}
		public void setEmailErrorTo(String emailErrorTo) {
			this.emailErrorTo = emailErrorTo;
		}
		@Override
		public String toString() {
			// Joins all eight fields with single spaces, printing unset fields as "null"; the
			// FormData log line uses it, so the log includes the full message text.
			return emailTo + " " + emailToName + " " + emailFrom + " " +
					emailFromName + " " + emailSubject + " " + emailMessage + " " +
					emailForward + " " + emailErrorTo;
		}

	}

}
