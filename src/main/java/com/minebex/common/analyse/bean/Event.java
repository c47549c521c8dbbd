/*
 * Plain data holder for one recorded event: an id, a record time tm, an event type label, a kv
 * string and a sequence number, each with a getter and setter.
 */
package com.minebex.common.analyse.bean;

/**
 * 自定义多数据记录
 */
public class Event {

	private long id;

    /**
     * 记录时间点
     */
	private long tm;

    /**
     * 标记定义
     */
	private String eventType;

    /**
     * key value
     */
	private String kv;

    /**
     * 序号
     */
	private long seq;

	public Event() {
	}

	/**
	 * Arguments come in the order id, eventType, kv, tm, seq, not field order, so the two long
	 * values tm and seq can be swapped without any compile error.
	 */
	public Event(long id, String eventType, String kv, long tm, long seq) {
		this.id = id;
		this.eventType = eventType;
		this.kv = kv;
		this.tm = tm;
		this.seq = seq;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getTm() {
		return tm;
	}

	public void setTm(long tm) {
		this.tm = tm;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getKv() {
		return kv;
	}

	public void setKv(String kv) {
		this.kv = kv;
	}

	public long getSeq() {
		return seq;
	}

	public void setSeq(long seq) {
		this.seq = seq;
	}
}
