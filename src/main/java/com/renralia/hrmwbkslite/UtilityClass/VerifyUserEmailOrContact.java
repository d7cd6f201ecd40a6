/*
 * Produces six-digit one-time codes from SecureRandom and mails them over SMTP with JavaMail. Only
 * the latest code is kept, under a single key in a private preferences file, so a later screen can
 * compare it with what the user types. Each storeOTP overwrites the previous value.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Makes one-time codes, keeps the latest one in private preferences and mails it to the user.
 * The mail server and sender are settings (system properties hrmw.smtp.host, hrmw.smtp.port,
 * hrmw.smtp.from).
 */
public class VerifyUserEmailOrContact {
    private static final String OTP_PREFS = "otp prefs";
    private static final String STORED_OTP = "stored otp";
    private final SecureRandom secureRandom = new SecureRandom();

    public interface EmailSentCallback {
        void onResult(boolean sent);
    }

    // Six digits, leading zeros kept, typed back into a number field.
    public String generateOtpCode() {
        // nextInt(1000000) yields 0 to 999999, and %06d pads to six digits, e.g. 4213 becomes
        // "004213".
        return String.format(Locale.ROOT, "%06d", secureRandom.nextInt(1000000));
    }

    // An empty code clears the stored one.
    public void storeOTP(Context context, String code) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(OTP_PREFS, Context.MODE_PRIVATE);
        // apply writes to disk asynchronously, but the in-memory value is visible to getStoredOTP
        // at once.
        sharedPreferences.edit().putString(STORED_OTP, code).apply();
    }

    public String getStoredOTP(Context context) {
        // Returns the default when nothing has been stored yet.
        return context.getSharedPreferences(OTP_PREFS, Context.MODE_PRIVATE).getString(STORED_OTP, "");
    }

    /**
     * Blocks while the mail is sent, so it is run off the main thread; the callback is told
     * whether the mail went out.
     */
    public void SendVerificationEmail(String toEmail, String code, String bodyText, String subject, EmailSentCallback callback) {
        Properties properties = new Properties();
        // Host and sender fall back to empty defaults when the system properties are unset; the
        // port falls back to 25.
        properties.put("mail.smtp.host", System.getProperty("hrmw.smtp.host", ""));
        properties.put("mail.smtp.port", System.getProperty("hrmw.smtp.port", "25"));
        try {
            MimeMessage message = new MimeMessage(Session.getInstance(properties));
            message.setFrom(new InternetAddress(System.getProperty("hrmw.smtp.from", "")));
            message.setRecipient(Message.RecipientType.TO, new InternetAddress(toEmail));
            message.setSubject(subject);
            // The code is appended after the caller's body text, separated by a blank line.
            message.setText(bodyText + "\n\nVerification code: " + code);
            Transport.send(message);
            // Reached only after Transport.send returns. Any MessagingException from building or
            // sending the message goes to the false branch instead.
            callback.onResult(true);
        } catch (MessagingException e) {
            Log.e("TAG", "failed to send verification email", e);
            callback.onResult(false);
        }
    }
}
