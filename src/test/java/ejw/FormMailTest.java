package ejw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * FormMail without SMTP authentication, as the example's web.xml has it (emailHost only).
 */
public class FormMailTest extends ExampleWebAppTest {
    static final String FORM = "emailTo=webmaster@example.com&emailToName=Webmaster&emailForward=/index.jsp&emailErrorTo=/contact.jsp"
            + "&emailFromName=Ann&emailSubject=Question&emailMessage=Hello+there&emailFrom=";
    static GreenMail greenMail;

    @BeforeClass
    public static void start() throws Exception {
        greenMail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
    }

    @AfterClass
    public static void stopMail() {
        greenMail.stop();
    }

    @Test
    public void contactFormDeliversMailAndEndsAtEmailForward() throws Exception {
        // On success the app ends at emailForward, /index.jsp, whose page has the Home heading.
        assertTrue(post("/app/contact", FORM + "ann@example.com").body.contains("<h1>Home</h1>"));
        MimeMessage[] messages = greenMail.getReceivedMessages();
        assertEquals(1, messages.length);
        assertEquals("Question", messages[0].getSubject());
        assertEquals("Ann <ann@example.com>", messages[0].getFrom()[0].toString());
        assertEquals("Webmaster <webmaster@example.com>", messages[0].getAllRecipients()[0].toString());
        assertTrue(GreenMailUtil.getBody(messages[0]).contains("Hello there"));
    }

    @Test
    public void missingOrMalformedFieldsEndAtEmailErrorToAndSendNothing() throws Exception {
        // The other test in this class may already have delivered a message, and JUnit does not
        // fix the test order, so the mailbox is emptied first.
        greenMail.purgeEmailFromAllMailboxes();
        // The subject is emptied and the sender address becomes "ann", which is not a valid
        // address. The app should then end at emailErrorTo with both messages and with the sender
        // name refilled in the form.
        String body = post("/app/contact", FORM.replace("emailSubject=Question", "emailSubject=") + "ann").body;
        assertTrue(body, body.contains("<h1>Contact</h1>") && body.contains("Email can't be empty, and must be valid<br>Subject can't be empty<br>"));
        assertTrue(body, body.contains("value=\"Ann\""));
        assertEquals(0, greenMail.getReceivedMessages().length);
    }
}
