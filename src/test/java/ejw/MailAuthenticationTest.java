/*
 * GreenMail runs as a separate process for this class. Its IMAP port comes from briefly binding an
 * ephemeral socket, and SMTP uses port 25 with one account that has a password. start waits until
 * both ports accept connections and then sets the emailUser init parameter. Because JUnit runs the
 * superclass's @BeforeClass first, the web app is already running at that point. Tests read
 * delivered mail back over IMAP and count successful SMTP logins in the process log.
 */
package ejw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ejw.mail.EmailSender;
import ejw.mail.EmailSenderException;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Message.RecipientType;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMultipart;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Mail with SMTP authentication: FormMail with emailUser and emailPassword, and EmailSender as a library.
 * GreenMail runs in a JVM of its own here (target/greenmail-standalone.jar): the mail is read back over IMAP,
 * the SMTP authentications are counted from its log.
 */
public class MailAuthenticationTest extends ExampleWebAppTest {
    static Process greenMail;
    static int imapPort;
    static File log = new File("target/greenmail.log");

    @BeforeClass
    public static void start() throws Exception {
        // The socket is closed right away so GreenMail can bind the same port.
        try (ServerSocket socket = new ServerSocket(0)) {
            imapPort = socket.getLocalPort();
        }
        // The verbose flag puts the SMTP dialogue in the output, and stderr is merged into stdout
        // and redirected to the log file that authentications reads.
        greenMail = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dgreenmail.smtp.hostname=127.0.0.1", "-Dgreenmail.smtp.port=25",
                "-Dgreenmail.imap.hostname=127.0.0.1", "-Dgreenmail.imap.port=" + imapPort, "-Dgreenmail.users=joe:secret@example.com",
                "-Dgreenmail.verbose", "-jar", "target/greenmail-standalone-1.6.15.jar").redirectErrorStream(true).redirectOutput(log).start();
        // Each port gets up to 101 connection attempts 100 ms apart, about ten seconds, before the
        // last connection error is rethrown.
        for (int port : new int[] {25, imapPort}) {
            for (int i = 0; ; i++) {
                try (Socket socket = new Socket("127.0.0.1", port)) {
                    break;
                } catch (IOException e) {
                    if (i == 100) {
                        throw e;
                    }
                    Thread.sleep(100);
                }
            }
        }
        webApp.setInitParameter("emailUser", "joe");
    }

    @AfterClass
    public static void stopMail() throws Exception {
        greenMail.destroy();
        // Waiting for the process to exit frees port 25 before another test class tries to bind
        // it.
        greenMail.waitFor();
    }

    // the mail GreenMail holds for an address (its login and password)
    static Message[] received(String address) throws Exception {
        Store store = Session.getInstance(new Properties()).getStore("imap");
        store.connect("127.0.0.1", imapPort, address, address);
        Folder inbox = store.getFolder("INBOX");
        inbox.open(Folder.READ_ONLY);
        return inbox.getMessages();
    }

    // the SMTP logins GreenMail accepted: only joe has a password
    static int authentications() throws IOException {
        // 235 is the SMTP reply for a successful AUTH. Splitting on it gives one piece more than
        // the number of occurrences, so three matches give four pieces and a count of 3.
        return new String(Files.readAllBytes(log.toPath()), "UTF-8").split("235 2.7.0").length - 1;
    }

    @Test
    public void contactFormSendsAsTheEmailUser() throws Exception {
        // The password is set only here, so the form mail logs in as the configured user with it.
        webApp.setInitParameter("emailPassword", "secret");
        int before = authentications();
        assertTrue(post("/app/contact", FormMailTest.FORM + "ann@example.com").body.contains("<h1>Home</h1>"));
        // The count is compared with its earlier value because other tests in this class also log
        // in.
        assertEquals(before + 1, authentications());
        assertEquals("Question", received("webmaster@example.com")[0].getSubject());
    }

    @Test
    public void emailSenderSendsEachPartToEachAddress() throws Exception {
        File file = File.createTempFile("notes", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "attached notes".getBytes("UTF-8"));
        EmailSender sender = new EmailSender("localhost", 25, "joe", "secret");
        sender.setSentFrom("joe@example.com", "Joe");
        sender.addSendTo("ann@example.com", "Ann");
        sender.addCCTo("bo@example.com");
        sender.addBCCTo("cy@example.com");
        sender.addReplyTo("desk@example.com");
        sender.setSubject("Report");
        sender.addText("plain words");
        sender.addHtml("<b>bold words</b>");
        sender.addAttachment("notes.txt", file, "the notes", false);
        sender.sendEmail();

        // The BCC recipient receives its own copy.
        assertEquals(1, received("cy@example.com").length);
        Message message = received("ann@example.com")[0];
        assertEquals("Report", message.getSubject());
        // The delivered message keeps its To, CC and Reply-To headers but has no BCC header, which
        // only turns into null.
        assertArrayEquals(new String[] {"Ann <ann@example.com>", "bo@example.com", "desk@example.com", null},
                new String[] {only(message.getRecipients(RecipientType.TO)), only(message.getRecipients(RecipientType.CC)), only(message.getReplyTo()),
                    only(message.getRecipients(RecipientType.BCC))});
        MimeMultipart parts = (MimeMultipart) message.getContent();
        // The three parts appear in the order they were added: text, HTML, then the attachment.
        assertEquals(3, parts.getCount());
        assertTrue(parts.getBodyPart(0).isMimeType("text/plain") && parts.getBodyPart(0).getContent().equals("plain words"));
        assertTrue(parts.getBodyPart(1).isMimeType("text/html") && parts.getBodyPart(1).getContent().equals("<b>bold words</b>"));
        assertEquals("notes.txt", parts.getBodyPart(2).getFileName());
        assertEquals("attachment", parts.getBodyPart(2).getDisposition());
        assertEquals("attached notes", parts.getBodyPart(2).getContent());
    }

    private static String only(Address[] addresses) {
        // Only the first address is returned; the tests add one address of each kind.
        return (addresses == null) ? null : addresses[0].toString();
    }

    @Test
    public void eachSenderLogsInWithItsOwnPassword() throws Exception {
        EmailSender sender = new EmailSender("localhost", 25, "joe", "secret");
        sender.setSentFrom("joe@example.com");
        sender.addSendTo("ann@example.com");
        sender.addText("first");
        sender.sendEmail();
        // A correct login is made first with the same user, so a success here would mean the
        // second sender was not using its own password. The failure comes back as an
        // EmailSenderException wrapping the authentication failure.
        EmailSender wrong = new EmailSender("localhost", 25, "joe", "wrong");
        wrong.setSentFrom("joe@example.com");
        wrong.addSendTo("ann@example.com");
        wrong.addText("second");
        try {
            wrong.sendEmail();
            fail("a wrong password was taken");
        } catch (EmailSenderException e) {
            assertTrue(e.getCause().toString(), e.getCause() instanceof javax.mail.AuthenticationFailedException);
        }
    }

    @Test
    public void badAddressRaisesEmailSenderException() throws Exception {
        try {
            // The address is rejected while being added, before any connection, with the parse
            // error wrapped in EmailSenderException.
            new EmailSender("localhost", 25, "joe", "secret").addSendTo("ann@@example.com");
            fail("a bad address was taken");
        } catch (EmailSenderException e) {
            assertTrue(e.getCause().toString(), e.getCause() instanceof javax.mail.internet.AddressException);
        }
    }
}
