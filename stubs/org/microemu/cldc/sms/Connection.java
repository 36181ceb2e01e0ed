package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Stand-in for the phone's SMS service, found by MicroEmulator for an "sms://" address. A premium
 * SMS is billing, so every send is answered unpaid (it fails) unless a test sets {@link #paid}.
 * Every message handed to send is kept in {@link #outbox} as "address|text".
 */
public class Connection implements ClosedConnection, MessageConnection {

  public static volatile boolean paid;
  public static final Vector outbox = new Vector();

  private String address;

  /** name is "sms://" and the number. */
  public javax.microedition.io.Connection open(String name) {
    Connection connection = new Connection();
    connection.address = name.substring(6);
    return connection;
  }

  public Message newMessage(String type) {
    return new Text();
  }

  public void send(Message message) throws IOException {
    outbox.addElement(address + "|" + ((Text) message).text);
    if (!paid) {
      throw new IOException("premium SMS not paid");
    }
  }

  public void close() {
  }

  private static final class Text implements TextMessage {
    String text;

    public void setPayloadText(String text) {
      this.text = text;
    }
  }
}
