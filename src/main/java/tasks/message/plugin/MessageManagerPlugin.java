package tasks.message.plugin;

import tasks.message.ChannelMessage;

/**
 * Sends messages through one channel (SMS, e-mail, ...).
 */
public interface MessageManagerPlugin {

	public void sendMessage(ChannelMessage message) throws Exception;
}
