package com.common.srlock.util;

import android.util.Log;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a mail through SMTP with the account given. The server comes from the system properties
 * srlock.mail.host, srlock.mail.port and srlock.mail.ssl, by default the mail provider's SSL port.
 */
public class GMailSender extends javax.mail.Authenticator {
    private final String user;
    private final String password;
    private final Session session;

    public GMailSender(String user, String password) {
        this.user = user;
        this.password = password;

        Properties props = new Properties();
        String port = System.getProperty("srlock.mail.port", "465");
        props.put("mail.transport.protocol", "smtp");
        props.put("mail.smtp.host", System.getProperty("srlock.mail.host", "smtp.gmail.com"));
        props.put("mail.smtp.port", port);
        props.put("mail.smtp.auth", "true");
        if (Boolean.parseBoolean(System.getProperty("srlock.mail.ssl", "true"))) {
            props.put("mail.smtp.socketFactory.port", port);
            props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        }
        session = Session.getInstance(props, this);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }

    /**
     * Builds the message at once and sends it on a thread of its own, so the caller does not wait
     * for the network.
     * @param recipients one address or several separated by commas
     */
    public void sendMail(String subject, String body, String sender, String recipients) throws MessagingException {
        final MimeMessage message = new MimeMessage(session);
        message.setSender(new InternetAddress(sender));
        message.setFrom(new InternetAddress(sender));
        message.setSubject(subject);
        message.setText(body, "UTF-8");
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Transport.send(message);
                } catch (MessagingException e) {
                    Log.e("GMailSender", "sendMail", e);
                }
            }
        }).start();
    }
}
