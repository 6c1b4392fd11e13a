/*
 * Plain holder for one t_email row; the JSONHint names give the snake_case keys JSONIC uses when
 * converting it to or from JSON.
 */
package jp.zalrevan.dialer.rinsuke.provider;

import net.arnx.jsonic.JSONHint;

public class Email {
	@JSONHint(name = "id")		public Long     id;
	@JSONHint(name = "send_to")	public String   sendTo;
	@JSONHint(name = "send_cc")	public String   sendCc;
	@JSONHint(name = "send_bcc")public String   sendBcc;
	@JSONHint(name = "subject")	public String   subject;
	@JSONHint(name = "body")	public String   body;
	@JSONHint(name = "option")	public String   option;
}
