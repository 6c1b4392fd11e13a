/*
 * Plain holder for one t_sms row; JSONHint sets the key names JSONIC uses for JSON conversion.
 */
package jp.zalrevan.dialer.rinsuke.provider;

import net.arnx.jsonic.JSONHint;

public class SMS {
	@JSONHint(name = "id")		public Long			id;
	@JSONHint(name = "send_to")	public String		sendTo;
	@JSONHint(name = "body")	public String		body;
	@JSONHint(name = "option")	public String		option;
}
