/*
 * Wraps a ChatMessage for list display and copies its time at construction, so items sort
 * chronologically through compareTo. wrapMessages converts a message list into items and returns
 * an empty list for null or empty input. Hashing uses the wrapped message and the text field.
 */
package com.obterel.yuerbao.im;

import com.valsaro.im.xmppsdk.bean.ChatMessage;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageItem implements Comparable {

	private ChatMessage message;
	private CharSequence text;
	private boolean checked;
	/**
	 * Copied once from the message; it stays null when the message is null.
	 */
	private String msgTime;

	public ChatMessageItem(ChatMessage message) {
		this.message = message;
		if (message != null) {
			this.msgTime = message.getMsgTime();
		}
	}

	@Override
	public int compareTo(Object another) {
		// Throws ClassCastException for anything that is not a ChatMessageItem.
		return compareByTime((ChatMessageItem) another);
	}

	public static List<ChatMessageItem> wrapMessages(List<ChatMessage> messageList) {
		List<ChatMessageItem> items = new ArrayList<ChatMessageItem>();
		if (messageList != null && !messageList.isEmpty()) {
			for (ChatMessage msg : messageList) {
				items.add(new ChatMessageItem(msg));
			}
		}
		return items;
	}

	public ChatMessage getMessage() {
		return message;
	}

	public CharSequence getText() {
		return text;
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * Compares time strings lexicographically, which gives chronological order only when all times
	 * share one fixed-width format. A null time sorts before any non-null one and two nulls
	 * compare equal; for example, null against "10:00" gives -1.
	 */
	public int compareByTime(ChatMessageItem another) {
		if (msgTime != null && another.msgTime != null) {
			return msgTime.compareTo(another.msgTime);
		} else {
			if (msgTime == null) {
				return another.msgTime == null ? 0 : -1;
			} else
				return 1;
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((message == null) ? 0 : message.hashCode());
		result = prime * result + ((text == null) ? 0 : text.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ChatMessageItem other = (ChatMessageItem) obj;
		if (message == null) {
			if (other.message != null)
				return false;
		} else if (!message.equals(other.message))
			return false;
		if (text == null) {
			if (other.text != null)
				return false;
		} else if (!text.equals(other.text))
			return false;
		if (checked) {
			if (!other.checked)
				return false;
			if (msgTime == null) {
				if (other.msgTime != null)
					return false;
			} else if (!msgTime.equals(other.msgTime))
				return false;
		}
		return true;
	}

}
